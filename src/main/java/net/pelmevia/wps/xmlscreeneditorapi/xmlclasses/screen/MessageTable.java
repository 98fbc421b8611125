/*
 * One text of a message component and the variable value that selects it.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one messageTable entry of a Message as two attributes, index and text, through JAXB field
 * access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageTable")
public class MessageTable {

    /**
     * A primitive int, so a missing index reads as 0, and two entries without it both have index
     * 0.
     */
    @XmlAttribute(name = "index")
    private int index;
    @XmlAttribute(name = "text")
    private String text;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

}
