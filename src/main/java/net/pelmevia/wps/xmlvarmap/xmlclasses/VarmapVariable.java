/*
 * A variable of the variable map: its tag, where it lies in the device's memory, its Modbus
 * register when it has one, and the members of a structure or the elements of an array.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class VarmapVariable {

    @XmlAttribute(name = "tag")
    protected String tag;
    @XmlElement(name = "memory")
    protected VarmapMemory memory;
    @XmlElement(name = "modbus")
    protected VarmapModbus modbus;
    @XmlElement(name = "variable")
    protected List<VarmapVariable> variable = new ArrayList<>();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public VarmapMemory getMemory() {
        return memory;
    }

    public void setMemory(VarmapMemory memory) {
        this.memory = memory;
    }

    public VarmapModbus getModbus() {
        return modbus;
    }

    public List<VarmapVariable> getVariable() {
        return variable;
    }
}
