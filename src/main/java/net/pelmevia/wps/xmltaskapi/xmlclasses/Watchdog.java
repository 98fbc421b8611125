/*
 * The task's watchdog: whether it is on, its time (milliseconds) and its sensitivity (how many
 * overruns are tolerated).
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the three fields to attributes by field access, so an omitted attribute leaves the
 * initial value: off, 100 and 1. TaskController.check tests time and sensitivity only while
 * selected is true, so out-of-range values pass when the watchdog is off.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "watchdog")
public class Watchdog {

    @XmlAttribute(name = "selected")
    protected boolean selected;
    @XmlAttribute(name = "time")
    protected int time = 100;
    /**
     * The check accepts 1 to 127.
     */
    @XmlAttribute(name = "sensitivity")
    protected int sensitivity = 1;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }
}
