/*
 * A field that shows a STRING variable.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the private fields themselves, not the getters and setters, so each field
 * maps to the XML attribute named on it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textOutput")
public class TextOutput {

    @XmlAttribute(name = "variable")
    private String variable;
    /**
     * An attribute missing on unmarshalling leaves update at 0 and blink at false, their Java
     * defaults, while variable stays null.
     */
    @XmlAttribute(name = "update")
    private int update;
    @XmlAttribute(name = "blink")
    private boolean blink;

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

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean value) {
        this.blink = value;
    }

}
