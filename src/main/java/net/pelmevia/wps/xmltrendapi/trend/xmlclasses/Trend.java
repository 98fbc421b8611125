/*
 * Models the root trend element: a sampling period attribute plus a sequence of channel elements,
 * each pairing an index with a monitored variable. A missing samplingperiod unmarshals as 0.
 */
package net.pelmevia.wps.xmltrendapi.trend.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"channel"})
@XmlRootElement(name = "trend")
public class Trend {

    protected List<Channel> channel;
    @XmlAttribute(required = true)
    protected int samplingperiod;

    // Lazily creates the list and returns the live field; callers add channels to it, since there
    // is no setter.
    public List<Channel> getChannel() {
        if (this.channel == null) {
            channel = new ArrayList<Channel>();
        }
        return this.channel;
    }

    public int getSamplingperiod() {
        return samplingperiod;
    }

    public void setSamplingperiod(int value) {
        this.samplingperiod = value;
    }
}
