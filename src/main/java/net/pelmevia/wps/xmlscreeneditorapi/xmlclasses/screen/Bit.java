/*
 * The BOOL variable that a function key drives and how (a BitPanel.INPUT_VALUE_OPTIONS name).
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the bit element used by a Button's bitF1 and bitF2; both fields are attributes read by
 * JAXB field access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bit")
public class Bit {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * Stored as plain text rather than an enum, so JAXB reads any name without checking it and
     * leaves null when the attribute is missing.
     */
    @XmlAttribute(name = "inputValue")
    private String inputValue;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String value) {
        this.inputValue = value;
    }

}
