/*
 * JAXB binding for one channel element in the graph styles. Index, description, unit, min, max and
 * multiplier come from the channel's data through GraphStylesTransformer.transformToStyle. Color
 * and visible hold the display choices written by ChannelAndAxisStyleSaving.setChannelStyle. The
 * wrapper-typed fields stay null, and are left out of the XML, until they are set.
 */
package net.pelmevia.wps.graphutil.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de channel complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="channel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="index" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="description" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="unit" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="multiplier" use="optional" type="Double"/>
 *       &lt;attribute name="color" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "channel")
public class Channel {

    /**
     * Primitive fields are 0 or 0.0 in a new Channel; the reference fields are null.
     */
    @XmlAttribute(required = true)
    protected int index;
    @XmlAttribute(required = true)
    protected String description;
    @XmlAttribute(required = true)
    protected String unit;
    @XmlAttribute(required = true)
    protected double min;
    @XmlAttribute(required = true)
    protected double max;
    /**
     * multiplier may be absent in the XML, in which case it stays null.
     */
    @XmlAttribute(required = false)
    protected Double multiplier;
    /**
     * color holds a packed ARGB value as returned by Color.getRGB, including the alpha byte.
     */
    @XmlAttribute
    protected Integer color;
    /**
     * visible is null until first set, which setChannelStyle treats as a change.
     */
    @XmlAttribute
    protected Boolean visible;

    /**
     * Obtém o valor da propriedade index.
     * 
     */
    public int getIndex() {
        return index;
    }

    /**
     * Define o valor da propriedade index.
     * 
     */
    public void setIndex(int value) {
        // The index is copied from ChannelProvider.getChannelIndex and is not checked for
        // uniqueness here.
        index = value;
    }

    /**
     * Obtém o valor da propriedade description.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Define o valor da propriedade description.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        description = value;
    }

    /**
     * Obtém o valor da propriedade unit.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Define o valor da propriedade unit.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnit(String value) {
        // setChannelStyle never stores null here and writes an empty string instead;
        // transformToStyle copies the provider's unit as it is.
        unit = value;
    }

    /**
     * Obtém o valor da propriedade min.
     * 
     */
    public double getMin() {
        return min;
    }

    /**
     * Define o valor da propriedade min.
     * 
     */
    public void setMin(double value) {
        min = value;
    }

    /**
     * Obtém o valor da propriedade max.
     * 
     */
    public double getMax() {
        return max;
    }

    /**
     * Define o valor da propriedade max.
     * 
     */
    public void setMax(double value) {
        max = value;
    }

    /**
     * Returns null when no multiplier was ever stored, so callers must check before unboxing.
     */
    public Double getMultiplier() {
        return multiplier;
    }

    /**
     * Takes a primitive, so it always stores a non-null value and cannot clear the attribute;
     * passing a null Double throws NullPointerException on unboxing.
     */
    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Obtém o valor da propriedade color.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getColor() {
        return color;
    }

    /**
     * Define o valor da propriedade color.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setColor(Integer value) {
        // Storing null removes the attribute from the output and makes the next setChannelStyle
        // call report a change.
        color = value;
    }

    /**
     * Obtém o valor da propriedade visible.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isVisible() {
        // Returns a Boolean that may be null, so comparing it with a boolean directly would throw
        // NullPointerException.
        return visible;
    }

    /**
     * Define o valor da propriedade visible.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setVisible(Boolean value) {
        visible = value;
    }
}
