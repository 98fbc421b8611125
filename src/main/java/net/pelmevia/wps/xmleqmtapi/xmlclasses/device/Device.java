/*
 * Root element "device" of the device descriptor file of the device catalogue: the names of the
 * datatypes the device supports as repeated "datatype" elements, and its memory ranges as
 * repeated "range" elements. Both lists are created on first access and returned live.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"datatype", "range"})
@XmlRootElement(name = "device")
public class Device {

    @XmlElement(name = "datatype")
    protected List<String> datatype;
    @XmlElement(name = "range")
    protected List<Range> range;

    public List<String> getDatatype() {
        if (datatype == null) {
            datatype = new ArrayList<>();
        }
        return this.datatype;
    }

    public List<Range> getRange() {
        if (range == null) {
            range = new ArrayList<>();
        }
        return this.range;
    }
}
