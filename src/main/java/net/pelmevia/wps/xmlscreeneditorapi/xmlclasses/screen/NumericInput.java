/*
 * A field where the operator enters a value for a numeric variable, limited to a range.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the numericInput element of a component. All five fields are attributes read and written
 * by JAXB field access, and the setters do no checks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "numericInput")
public class NumericInput {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * Primitive doubles, so a missing limit reads as 0.0; the setters accept any pair of values,
     * including a minimum above the maximum.
     */
    @XmlAttribute(name = "minimum")
    private double minimum;
    @XmlAttribute(name = "maximum")
    private double maximum;
    /**
     * A missing decimalDigits reads as 0 and a missing leadingZeros reads as false, the defaults
     * of the primitive types.
     */
    @XmlAttribute(name = "decimalDigits")
    private int decimalDigits;
    @XmlAttribute(name = "leadingZeros")
    private boolean leadingZeros;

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

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int value) {
        this.decimalDigits = value;
    }

    public boolean isLeadingZeros() {
        return leadingZeros;
    }

    public void setLeadingZeros(boolean value) {
        this.leadingZeros = value;
    }

}
