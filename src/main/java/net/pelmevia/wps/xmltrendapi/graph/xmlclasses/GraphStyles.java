/*
 * Models the root graphStyles element, which collects channel and axis styles, an optional visible
 * range and a legend flag. Children are written in the propOrder sequence channel, axis,
 * visiblerange. Each list item becomes its own repeated element with no wrapper.
 */
package net.pelmevia.wps.xmltrendapi.graph.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"channel", "axis", "visiblerange"})
@XmlRootElement(name = "graphStyles")
public class GraphStyles {

    protected List<Channel> channel;
    protected List<Axis> axis;
    protected Visiblerange visiblerange;
    @XmlAttribute
    protected Boolean legend;

    // Creates the list on the first call and returns the live field, so callers add channels to it
    // directly; there is no setter.
    public List<Channel> getChannel() {
        if (channel == null) {
            channel = new ArrayList<Channel>();
        }
        return this.channel;
    }

    public List<Axis> getAxis() {
        if (axis == null) {
            axis = new ArrayList<Axis>();
        }
        return this.axis;
    }

    public Visiblerange getVisiblerange() {
        return visiblerange;
    }

    public void setVisiblerange(Visiblerange value) {
        this.visiblerange = value;
    }

    public Boolean isLegend() {
        return legend;
    }

    public void setLegend(Boolean value) {
        this.legend = value;
    }
}
