/*
 * Settings of a cyclic task: its interval and the delay before its first run (milliseconds).
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB fills both fields straight from attributes of the cyclic element by field access; an
 * attribute missing from the file leaves the initializer's value, so the interval is 10 and the
 * delay is 0.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cyclic")
public class Cyclic {

    /**
     * TaskController.check accepts 1 to 32767 here; the setter itself takes any int.
     */
    @XmlAttribute(name = "timeInterval")
    protected int timeInterval = 10;
    @XmlAttribute(name = "startDelay")
    protected int startDelay;

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }
}
