/*
 * Names the monitored variable through a single required variableName attribute, bound by field
 * access. It is the child element that a trend channel points to.
 */
package net.pelmevia.wps.xmltrendapi.trend.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "monitor")
public class Monitor {

    @XmlAttribute(required = true)
    protected String variableName;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String value) {
        this.variableName = value;
    }
}
