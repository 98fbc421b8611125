/*
 * A screen of the controller's character display as it is saved in a .xse file: its number, the
 * password level that guards it, the auto-logoff flag, the components placed on the character grid
 * and the six function keys.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "screen")
@XmlRootElement(name = "screen")
public class Screen {

    @XmlAttribute(name = "number")
    private int number;
    @XmlAttribute(name = "passwordLevel")
    private int passwordLevel;
    @XmlAttribute(name = "autoLogoff")
    private boolean autoLogoff;
    @XmlElement(name = "component")
    private List<Component> component = new ArrayList<>();
    @XmlElement(name = "button")
    private List<Button> button = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int value) {
        this.number = value;
    }

    public int getPasswordLevel() {
        return passwordLevel;
    }

    public void setPasswordLevel(int value) {
        this.passwordLevel = value;
    }

    public boolean isAutoLogoff() {
        return autoLogoff;
    }

    public void setAutoLogoff(boolean value) {
        this.autoLogoff = value;
    }

    public List<Component> getComponent() {
        return component;
    }

    public List<Button> getButton() {
        return button;
    }

}
