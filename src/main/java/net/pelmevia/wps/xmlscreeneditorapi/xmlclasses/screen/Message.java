/*
 * A field that shows the text whose index is the value of a variable, or a default text when no
 * index matches.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the message element of a component: three attributes, an optional default text and a
 * repeated messageTable element, all read by JAXB field access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message")
public class Message {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * A primitive int, so a missing update attribute reads as 0.
     */
    @XmlAttribute(name = "update")
    private int update;
    /**
     * Each messageTable element becomes one entry, in file order. The list starts empty and has no
     * setter, so both JAXB and callers add to the list that the getter returns.
     */
    @XmlElement(name = "messageTable")
    private List<MessageTable> messageTable = new ArrayList<>();
    @XmlAttribute(name = "defaultText")
    private String defaultText;
    /**
     * Boxed, so a missing attribute leaves null; isDefaultTextEnabled then returns null, which
     * throws if it is unboxed to boolean.
     */
    @XmlAttribute(name = "defaultTextEnabled")
    private Boolean defaultTextEnabled;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int value) {
        this.update = value;
    }

    public List<MessageTable> getMessageTable() {
        return messageTable;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String value) {
        this.defaultText = value;
    }

    public Boolean isDefaultTextEnabled() {
        return defaultTextEnabled;
    }

    public void setDefaultTextEnabled(Boolean value) {
        this.defaultTextEnabled = value;
    }

}
