/*
 * Binds an axis element whose unit, min and max are all XML attributes. Field access means JAXB
 * reads and writes the fields directly, so the getters and setters are only for Java callers.
 */
package net.pelmevia.wps.xmltrendapi.graph.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "axis")
public class Axis {
	
	@XmlAttribute(required = true)
	protected String unit;
    /**
     * A missing min or max attribute leaves the primitive at 0.0.
     */
    @XmlAttribute(required = true)
    protected double min;
    @XmlAttribute(required = true)
    protected double max;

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
}
