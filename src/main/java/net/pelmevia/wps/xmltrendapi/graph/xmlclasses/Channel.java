/*
 * Describes one graph channel as a JAXB element whose values are all XML attributes, bound through
 * the fields. Index, description, unit, min and max are marked required. Multiplier, color and
 * visible are boxed, so an absent attribute stays null and a null value is left out when written.
 */
package net.pelmevia.wps.xmltrendapi.graph.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "channel")
public class Channel {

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
     * Boxed so an absent multiplier shows as null, unlike min and max, which fall back to 0.0.
     */
    @XmlAttribute(required = false)
    protected Double multiplier;
    @XmlAttribute
    protected Integer color;
    @XmlAttribute
    protected Boolean visible;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double value) {
        this.min = value;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double value) {
        this.max = value;
    }

    public Double getMultiplier() {
        return multiplier;
    }

    /**
     * Takes a primitive and autoboxes it, so this setter can never put null back into the field.
     */
    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer value) {
        this.color = value;
    }

    /**
     * Returns null, not false, when the attribute was absent.
     */
    public Boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean value) {
        this.visible = value;
    }
}
