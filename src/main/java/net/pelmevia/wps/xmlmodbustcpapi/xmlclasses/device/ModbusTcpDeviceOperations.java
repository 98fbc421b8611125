/*
 * JAXB binding for one operation row inside a device. It holds a function name, an initial
 * address, a quantity, and the names of datum, control and status variables, all carried as XML
 * attributes.
 */
package net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The type is named but has no root element of its own; ModbusTcpDevice carries it as
 * modbus_tcp_device_operations elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modbus_tcp_device_operations")
public class ModbusTcpDeviceOperations {

    /**
     * function is kept as free text, and nothing here limits it to a known set of values.
     */
    @XmlAttribute(name = "function")
    protected String function;
    /**
     * quantity and initialAddress are nullable Integers that stay null when the attribute is
     * missing, so check them before unboxing.
     */
    @XmlAttribute(name = "quantity")
    protected Integer quantity;
    @XmlAttribute(name = "initial_address")
    protected Integer initialAddress;
    @XmlAttribute(name = "datum_variable")
    protected String datumVariable;
    @XmlAttribute(name = "control_variable")
    protected String controlVariable;
    @XmlAttribute(name = "status_variable")
    protected String statusVariable;

    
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

    
    public String getDatumVariable() {
        return datumVariable;
    }

    
    public void setDatumVariable(String value) {
        this.datumVariable = value;
    }

    
    public String getControlVariable() {
        return controlVariable;
    }

    
    public void setControlVariable(String value) {
        this.controlVariable = value;
    }

    
    public String getStatusVariable() {
        return statusVariable;
    }

    
    public void setStatusVariable(String value) {
        this.statusVariable = value;
    }

}
