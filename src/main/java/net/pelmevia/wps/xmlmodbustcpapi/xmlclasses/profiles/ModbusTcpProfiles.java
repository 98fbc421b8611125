/*
 * JAXB binding for a modbus_tcp_profiles root element. The profile's revision, name, type, device
 * and firmware are attributes, plus a repeated list of ModbusTcpOperations children.
 * AbstractModbusTcpProfileController hands this object out.
 */
package net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.profiles;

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
    "modbusTcpOperations"
})
@XmlRootElement(name = "modbus_tcp_profiles")
public class ModbusTcpProfiles {

    // Serialized as one modbus_tcp_operations element per entry, in list order. required=true is
    // not checked when plain unmarshalling runs.
    @XmlElement(name = "modbus_tcp_operations", required = true)
    protected List<ModbusTcpOperations> modbusTcpOperations;
    // revision is a nullable Integer, null when the attribute is absent, so compare it with equals
    // or check for null before unboxing.
    @XmlAttribute(name = "revision")
    protected Integer revision;
    @XmlAttribute(name = "profile_name")
    protected String profileName;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "device")
    protected String device;
    @XmlAttribute(name = "firmware")
    protected String firmware;

    // Lazily creates the list and returns the live list itself. With no setter, callers fill it by
    // adding to the returned list.
    public List<ModbusTcpOperations> getModbusTcpOperations() {
        if (modbusTcpOperations == null) {
            modbusTcpOperations = new ArrayList<ModbusTcpOperations>();
        }
        return this.modbusTcpOperations;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer value) {
        this.revision = value;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String value) {
        this.profileName = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String value) {
        this.device = value;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String value) {
        this.firmware = value;
    }

}
