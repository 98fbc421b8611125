/*
 * JAXB binding of one variable recorded with a log: its name, the sampling interval and the raw
 * values; a single value is a snapshot, several values are a curve.
 */
package net.pelmevia.wps.xmllogsapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logValue"
})
public class LogInfo {

    @XmlElement(name = "log_value")
    protected List<Short> logValue;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "interval")
    protected int interval;

    public List<Short> getLogValue() {
        if (logValue == null) {
            logValue = new ArrayList<>();
        }
        return this.logValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        this.interval = value;
    }
}
