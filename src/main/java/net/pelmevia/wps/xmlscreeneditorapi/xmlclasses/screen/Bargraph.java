/*
 * A bar that shows a numeric variable between a minimum and a maximum.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the bargraph element of a screen component; its three fields are attributes mapped by JAXB
 * field access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bargraph")
public class Bargraph {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * Primitive doubles, so a missing minimum or maximum reads as 0.0, and a file with neither
     * gives a range of 0.0 to 0.0.
     */
    @XmlAttribute(name = "minimum")
    private double minimum;
    @XmlAttribute(name = "maximum")
    private double maximum;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double value) {
        this.minimum = value;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double value) {
        this.maximum = value;
    }

}
