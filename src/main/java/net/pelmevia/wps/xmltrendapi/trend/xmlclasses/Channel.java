/*
 * Links a trend channel index to the monitor element that names the variable it records. The
 * monitor is a required child element and the index a required attribute; a missing index
 * unmarshals as 0 and a missing monitor as null.
 */
package net.pelmevia.wps.xmltrendapi.trend.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "channel", propOrder = {"monitor"})
public class Channel {
	@XmlElement(required = true)
    protected Monitor monitor;
    @XmlAttribute(required = true)
    protected int index;
    
    public Monitor getMonitor() {
        return monitor;
    }

    public void setMonitor(Monitor value) {
        this.monitor = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }
    
}
