/*
 * Maps a CONVFILES XML element to a Java object through JAXB and lets listeners block changes to
 * its revision attribute. JAXB reads and writes the fields directly, so unmarshalling fills the
 * three child lists and the revision attribute without going through the setter. A veto therefore
 * applies only to calls made from code. The lists are created on first access, and the
 * change-support object is kept out of the XML, so one instance carries both the document content
 * and its registered listeners.
 */
package net.pelmevia.wps.wlpdistribution.api.wpsfiles;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access plus propOrder makes the marshaller write every ERROR element first, then all XDD
 * elements, then all CAME elements, whatever order items were added in code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "error",
    "xdd",
    "came"
})
@XmlRootElement(name = "CONVFILES")
public class CONVFILES {

    @XmlElement(name = "ERROR")
    protected List<ERROR> error;
    @XmlElement(name = "XDD")
    protected List<XDD> xdd;
    @XmlElement(name = "CAME")
    protected List<CAME> came;
    // A boxed Integer lets an absent attribute stay null, so it is left out on marshalling;
    // getRevision reports that null as 0.
    @XmlAttribute
    protected Integer revision;
    // Marked transient so JAXB neither writes nor expects it in XML; the initializer runs on every
    // construction, including the one JAXB does when unmarshalling.
    @XmlTransient
    private VetoableChangeSupport support = new VetoableChangeSupport(this);

    /** 
     * Gets the value of the error property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the error property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getERROR().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ERROR }
     * 
     * 
     */
    public List<ERROR> getERROR() {
        // Lazy creation means the getter never returns null, so callers can add to the list
        // directly.
        if (error == null) {
            error = new ArrayList<ERROR>();
        }
        return this.error;
    }

    /** 
     * Gets the value of the xdd property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xdd property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getXDD().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XDD }
     * 
     * 
     */
    public List<XDD> getXDD() {
        if (xdd == null) {
            xdd = new ArrayList<XDD>();
        }
        return this.xdd;
    }

    /** 
     * Gets the value of the came property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the came property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCAME().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CAME }
     * 
     * 
     */
    public List<CAME> getCAME() {
        if (came == null) {
            came = new ArrayList<CAME>();
        }
        return this.came;
    }

    /** 
     * Obtém o valor da propriedade revision, ou 0 se não estiver definida.
     */
    public int getRevision() {
        // Null and an explicit 0 read the same here, so callers cannot tell a missing attribute
        // from a zero one.
        if (revision == null) {
            return 0;
        } else {
            return revision;
        }
    }

    /**
     * Define o valor da propriedade revision.
     * 
     * @param value
     *     <p
     *     allowed object is
     *     { @link Integer }
     *     
     */
    public void setRevision(Integer value) {
        try {
            // Listeners registered for a single property must use the name Revision with a capital
            // R; when old and new values are equal and non-null, no event is fired.
            this.support.fireVetoableChange("Revision", this.revision, value);
        } catch (PropertyVetoException ex) {
            // A veto is swallowed: the field keeps its old value and the caller gets no sign that
            // the set was refused.
            return;
        }
        this.revision = value;
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        this.support.addVetoableChangeListener(listener);
    }

    public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
        this.support.addVetoableChangeListener(propertyName, listener);
    }

    public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
        this.support.removeVetoableChangeListener(propertyName, listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        this.support.removeVetoableChangeListener(listener);
    }
}
