/*
 * Holds the min and max of the visible range as required attributes on a visiblerange element,
 * bound by field access. The setters store the values as given, and a missing attribute leaves its
 * field at 0.0.
 */
package net.pelmevia.wps.xmltrendapi.graph.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "visiblerange")
public class Visiblerange {
	@XmlAttribute(required = true)
    protected double min;
    @XmlAttribute(required = true)
    protected double max;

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
