/*
 * One function key (index 0 to 5 for F1 to F6) with its two functions: the first (F1 to F6) and
 * the second (F7 to F12). Each is a BUTTON_TYPES name; a BIT function holds its bit, a SCREEN
 * function the number of the screen it shows.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "button")
public class Button {

    @XmlAttribute(name = "index")
    private int index;
    @XmlAttribute(name = "typeF1")
    private String typeF1;
    @XmlAttribute(name = "typeF2")
    private String typeF2;
    @XmlAttribute(name = "screenNumberF1")
    private int screenNumberF1;
    @XmlAttribute(name = "screenNumberF2")
    private int screenNumberF2;
    @XmlElement(name = "bitF1")
    private Bit bitF1;
    @XmlElement(name = "bitF2")
    private Bit bitF2;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public String getTypeF1() {
        return typeF1;
    }

    public void setTypeF1(String value) {
        this.typeF1 = value;
    }

    public String getTypeF2() {
        return typeF2;
    }

    public void setTypeF2(String value) {
        this.typeF2 = value;
    }

    public int getScreenNumberF1() {
        return screenNumberF1;
    }

    public void setScreenNumberF1(int value) {
        this.screenNumberF1 = value;
    }

    public int getScreenNumberF2() {
        return screenNumberF2;
    }

    public void setScreenNumberF2(int value) {
        this.screenNumberF2 = value;
    }

    public Bit getBitF1() {
        return bitF1;
    }

    public void setBitF1(Bit value) {
        this.bitF1 = value;
    }

    public Bit getBitF2() {
        return bitF2;
    }

    public void setBitF2(Bit value) {
        this.bitF2 = value;
    }

}
