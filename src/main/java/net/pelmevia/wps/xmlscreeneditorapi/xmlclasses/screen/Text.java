/*
 * A fixed text.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the text element of a component as two attributes through JAXB field access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "text")
public class Text {

    @XmlAttribute(name = "text")
    private String text;
    /**
     * A primitive boolean, so it reads as false when the attribute is absent.
     */
    @XmlAttribute(name = "blink")
    private boolean blink;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean value) {
        this.blink = value;
    }

}
