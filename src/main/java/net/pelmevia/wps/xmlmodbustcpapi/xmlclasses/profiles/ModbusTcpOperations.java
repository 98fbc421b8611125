/*
 * JAXB binding for one operation inside a profile, with function, quantity, initial address and
 * description as XML attributes. It has the same shape as ModbusTcpDeviceOperations, except that a
 * description replaces the three variable names.
 */
package net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.profiles;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * There is no root element; ModbusTcpProfiles holds these as modbus_tcp_operations children, and
 * missing numeric attributes unmarshal as null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modbus_tcp_operations")
public class ModbusTcpOperations {

    @XmlAttribute(name = "function")
    protected String function;
    @XmlAttribute(name = "quantity")
    protected Integer quantity;
    @XmlAttribute(name = "initial_address")
    protected Integer initialAddress;
    @XmlAttribute(name = "description")
    protected String description;

    public String getFunction() {
        return function;
    }

    public void setFunction(String value) {
        this.function = value;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer value) {
        this.quantity = value;
    }

    public Integer getInitialAddress() {
        return initialAddress;
    }

    public void setInitialAddress(Integer value) {
        this.initialAddress = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
