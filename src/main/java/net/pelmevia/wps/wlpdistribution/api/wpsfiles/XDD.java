/*
 * Maps an XDD element whose three XML attributes JAXB reads and writes straight into the fields,
 * with each setter first asking registered listeners whether the change may happen. A listener can
 * veto a change made from code, and the setter then silently keeps the old value. Values loaded
 * from XML bypass the setters and so cannot be vetoed.
 */
package net.pelmevia.wps.wlpdistribution.api.wpsfiles;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * With no name given, each XML attribute takes its field name, so the attributes are userfb,
 * strXddName and strXddFile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "XDD")
public class XDD {

    @XmlAttribute
    protected Boolean userfb;
    @XmlAttribute
    protected String strXddName;
    @XmlAttribute
    protected String strXddFile;
    @XmlTransient
    private VetoableChangeSupport support = new VetoableChangeSupport(this);

    /**
     * Obtém o valor da propriedade userfb.
     * 
     * @return
     *     <p
     *     possible object is
     *     { @link Boolean }
     *     
     */
    public Boolean isUserfb() {
        // Returns the boxed value, so this is null when the attribute was absent, and unboxing it
        // directly would throw.
        return userfb;
    }

    /**
     * Define o valor da propriedade userfb.
     * 
     * @param value
     *     <p
     *     allowed object is
     *     { @link Boolean }
     *     
     */
    public void setUserfb(Boolean value) {
        try {
            // Event names are capitalised, so a listener added for a named property must use
            // Userfb, StrXddName or StrXddFile to be called.
            this.support.fireVetoableChange("Userfb", this.userfb, value);
        } catch (PropertyVetoException ex) {
            // On veto the exception is dropped and userfb stays as it was; the other two setters
            // behave the same way.
            return;
        }
        this.userfb = value;
    }

    /**
     * Obtém o valor da propriedade strXddName.
     * 
     * @return
     *     <p
     *     possible object is
     *     { @link String }
     *     
     */
    public String getStrXddName() {
        return strXddName;
    }

    /**
     * Define o valor da propriedade strXddName.
     * 
     * @param value
     *     <p
     *     allowed object is
     *     { @link String }
     *     
     */
    public void setStrXddName(String value) {
        try {
            this.support.fireVetoableChange("StrXddName", this.strXddName, value);
        } catch (PropertyVetoException ex) {
            return;
        }
        this.strXddName = value;
    }

    /** 
     * Obtém o valor da propriedade strXddFile.
     * 
     * @return
     *     <p
     *     possible object is
     *     { @link String }
     *     
     */
    public String getStrXddFile() {
        return strXddFile;
    }

    /**
     * Define o valor da propriedade strXddFile.
     * 
     * @param value
     *     <p
     *     allowed object is
     *     { @link String }
     *     
     */
    public void setStrXddFile(String value) {
        try {
            this.support.fireVetoableChange("StrXddFile", this.strXddFile, value);
        } catch (PropertyVetoException ex) {
            return;
        }
        this.strXddFile = value;
    }

    /**
     * Listeners added here receive changes to all three properties, while the named overload below
     * limits a listener to one.
     */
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
