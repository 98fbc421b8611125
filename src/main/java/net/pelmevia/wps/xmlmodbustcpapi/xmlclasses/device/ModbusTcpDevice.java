/*
 * JAXB binding for a modbus_tcp_device XML root element. The device's name, IP address, port, unit
 * id and timeout are attributes, followed by a repeated list of ModbusTcpDeviceOperations
 * children. FIELD access makes JAXB read and write the fields directly, bypassing the getters and
 * setters.
 */
package net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "modbusTcpDeviceOperations"
})
@XmlRootElement(name = "modbus_tcp_device")
public class ModbusTcpDevice {

    // Each list entry is written as one modbus_tcp_device_operations element, in list order.
    // required=true shapes a generated schema, but plain unmarshalling does not enforce it.
    @XmlElement(name = "modbus_tcp_device_operations", required = true)
    protected List<ModbusTcpDeviceOperations> modbusTcpDeviceOperations;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "ip_address")
    protected String ipAddress;
    // These Integer attributes stay null when absent from the XML, so unboxing port, unitId or
    // timeout to int without a check throws NullPointerException.
    @XmlAttribute(name = "port")
    protected Integer port;
    @XmlAttribute(name = "unit_id")
    protected Integer unitId;
    @XmlAttribute(name = "timeout")
    protected Integer timeout;

    
    // Creates the list on first call and returns the live list, not a copy. There is no setter, so
    // callers add operations through the returned list.
    public List<ModbusTcpDeviceOperations> getModbusTcpDeviceOperations() {
        if (modbusTcpDeviceOperations == null) {
            modbusTcpDeviceOperations = new ArrayList<ModbusTcpDeviceOperations>();
        }
        return this.modbusTcpDeviceOperations;
    }

    
    public String getName() {
        return name;
    }

    
    public void setName(String value) {
        this.name = value;
    }

    
    public String getIpAddress() {
        return ipAddress;
    }

    
    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    
    public Integer getPort() {
        return port;
    }

    
    public void setPort(Integer value) {
        this.port = value;
    }

    
    public Integer getUnitId() {
        return unitId;
    }

    
    public void setUnitId(Integer value) {
        this.unitId = value;
    }

    
    public Integer getTimeout() {
        return timeout;
    }

    
    public void setTimeout(Integer value) {
        this.timeout = value;
    }

}
