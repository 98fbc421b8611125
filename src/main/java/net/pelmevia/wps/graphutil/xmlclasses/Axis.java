/*
 * JAXB binding for an axis element: a unit string with a numeric min and max, all written as
 * required attributes.
 */
package net.pelmevia.wps.graphutil.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de axis complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="axis">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="unit" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "axis")
public class Axis {

    /**
     * With field access, JAXB reads and writes these fields directly, not through the accessors
     * below.
     */
    @XmlAttribute(required = true)
    protected String unit;
    /**
     * min and max are primitives, so a new Axis holds 0.0 for both until set.
     * GraphStylesTransformer.transform turns the pair into a Range, which rejects a min greater
     * than max.
     */
    @XmlAttribute(required = true)
    protected double min;
    @XmlAttribute(required = true)
    protected double max;

    /**
     * Obtém o valor da propriedade unit.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUnit() {
        // The unit is the key createAxisConfigs uses for its map of axis ranges.
        return unit;
    }

    /**
     * Define o valor da propriedade unit.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUnit(String value) {
        this.unit = value;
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
        // ChannelAndAxisStyleSaving.setAxisStyle writes the displayed range here only when it
        // differs from the stored value.
        this.min = value;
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
        this.max = value;
    }
}
