/*
 * A field that shows a numeric variable, refreshed every update milliseconds.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the numericOutput element of a component; its five fields are attributes mapped by JAXB
 * field access, with plain getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "numericOutput")
public class NumericOutput {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * A missing decimalDigits reads as 0.
     */
    @XmlAttribute(name = "decimalDigits")
    private int decimalDigits;
    /**
     * Blink and leadingZeros are primitive booleans, so each reads as false when its attribute is
     * absent.
     */
    @XmlAttribute(name = "blink")
    private boolean blink;
    /**
     * A primitive int in milliseconds, so an absent update attribute reads as 0; the setter takes
     * any value, negative values included.
     */
    @XmlAttribute(name = "update")
    private int update;
    @XmlAttribute(name = "leadingZeros")
    private boolean leadingZeros;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int value) {
        this.decimalDigits = value;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean value) {
        this.blink = value;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int value) {
        this.update = value;
    }

    public boolean isLeadingZeros() {
        return leadingZeros;
    }

    public void setLeadingZeros(boolean value) {
        this.leadingZeros = value;
    }

}
