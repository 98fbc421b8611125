/*
 * A variable of the variable map: its tag, where it lies in the controller's memory and/or in the
 * device's Modbus map, and the members of a function block instance or structure as children.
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
    protected List<VarmapVariable> variable;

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

    public void setModbus(VarmapModbus modbus) {
        this.modbus = modbus;
    }

    public List<VarmapVariable> getVariable() {
        if (variable == null) {
            variable = new ArrayList<>();
        }
        return variable;
    }
}
