/*
 * The second text line of an alarm. With the option set, the {0} in the text is where the value
 * of the variable is shown, with the given length, decimal digits and position (column).
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the textVariable element of an alarm row. Every field is an XML attribute that JAXB reads
 * and writes directly through field access, and the getters and setters are plain, with no checks
 * between fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textVariable")
public class TextVariable {

    /**
     * A primitive boolean, so when the attribute is missing from the file the option reads as
     * false, the same as unset.
     */
    @XmlAttribute(name = "textVariableOption")
    private boolean textVariableOption;
    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * Length, ndec and position are boxed, so a missing attribute leaves them null, and callers
     * must check before unboxing to int.
     */
    @XmlAttribute(name = "length")
    private Integer length;
    @XmlAttribute(name = "ndec")
    private Integer ndec;
    @XmlAttribute(name = "position")
    private Integer position;
    @XmlAttribute(name = "text")
    private String text;
    /**
     * Like the option, a missing attribute reads as false.
     */
    @XmlAttribute(name = "leadingZeros")
    private boolean leadingZeros;

    public boolean isTextVariableOption() {
        return textVariableOption;
    }

    public void setTextVariableOption(boolean value) {
        this.textVariableOption = value;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer value) {
        this.length = value;
    }

    public Integer getNdec() {
        return ndec;
    }

    public void setNdec(Integer value) {
        this.ndec = value;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer value) {
        this.position = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public boolean isLeadingZeros() {
        return leadingZeros;
    }

    public void setLeadingZeros(boolean value) {
        this.leadingZeros = value;
    }

}
