/*
 * Root JAXB element graphStyles, holding every stored display setting of one graph: channel
 * records, axis ranges, an optional visible window and the legend flag. The view classes read
 * these objects and change them in place, then mark the owning data object modified.
 */
package net.pelmevia.wps.graphutil.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="channel" type="channel" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="axis" type="axis" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="visiblerange" type="visiblerange" maxOccurs="1" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="legend" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "channel", "axis", "visiblerange" })
@XmlRootElement(name = "graphStyles")
public class GraphStyles {

    // Without annotations, the lists and visiblerange map to child elements, written in the
    // propOrder sequence of channel, axis, visiblerange.
    protected List<Channel> channel;
    protected List<Axis> axis;
    protected Visiblerange visiblerange;
    // legend is null when the attribute is absent. createLegendVisible reads that as hidden, and
    // LegendSaving treats it as different from any selection.
    @XmlAttribute
    protected Boolean legend;

    /**
     * Gets the value of the channel property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the channel property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getChannel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Channel }
     * 
     * 
     */
    public List<Channel> getChannel() {
        // The list is created on first access, so this never returns null and a graph with no
        // channels yields an empty list. Callers add, remove or edit entries directly on it.
        if (channel == null) {
            channel = new ArrayList<Channel>();
        }
        return this.channel;
    }

    /**
     * Gets the value of the axis property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the axis property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAxis().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Axis }
     * 
     * 
     */
    public List<Axis> getAxis() {
        // Same lazy creation as getChannel; createAxisConfigs iterates this list, and an empty one
        // gives an empty map.
        if (axis == null) {
            axis = new ArrayList<Axis>();
        }
        return this.axis;
    }

    /**
     * Obtém o valor da propriedade visiblerange.
     * 
     * @return
     *     possible object is
     *     {@link Visiblerange }
     *     
     */
    public Visiblerange getVisiblerange() {
        // Returns null when no visible window was stored; createVisibleDataRange passes that on as
        // a null Range.
        return visiblerange;
    }

    /**
     * Define o valor da propriedade visiblerange.
     * 
     * @param value
     *     allowed object is
     *     {@link Visiblerange }
     *     
     */
    public void setVisiblerange(Visiblerange value) {
        // VisibleRangeSaving sets a fresh record here on the first axis change of a graph without
        // one.
        visiblerange = value;
    }

    /**
     * Obtém o valor da propriedade legend.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isLegend() {
        // May be null; createLegendVisible maps null to false.
        return legend;
    }

    /**
     * Define o valor da propriedade legend.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLegend(Boolean value) {
        // Setting null removes the attribute from the written XML.
        legend = value;
    }
}
