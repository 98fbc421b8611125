/*
 * JAXB mapping of the can_config root element: a list of msg children plus the attributes release,
 * enable, format, type and timeout. Field access lets JAXB write the fields directly, so the
 * setters are not needed when reading. Wrapper types are used so that a missing attribute stays
 * null rather than becoming 0 or false.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe com as propriedades da configuração da CAN lidas a partir do XML.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "msg"
})
@XmlRootElement(name = "can_config")
public class CanConfig {

    // Each msg child element becomes one Tmsg. JAXB's required flag does not make the unmarshaller
    // reject a document without msg unless a schema is set.
    @XmlElement(required = true)
    protected List<Tmsg> msg;
    @XmlAttribute(name = "release")
    protected Integer release;
    @XmlAttribute(name = "enable")
    protected Boolean enable;
    @XmlAttribute(name = "format")
    protected Integer format;
    @XmlAttribute(name = "type")
    protected Integer type;
    @XmlAttribute(name = "timeout")
    protected Integer timeout;

    // Creates the list on first use, so it never returns null. The list returned is live, and
    // since there is no setter, callers change the messages through it.
    public List<Tmsg> getMsg() {
        if (msg == null) {
            msg = new ArrayList<>();
        }
        return this.msg;
    }

    public Integer getRelease() {
        return release;
    }

    public void setRelease(Integer value) {
        this.release = value;
    }

    // Returns null when the enable attribute is missing, so unboxing it to boolean would throw
    // NullPointerException.
    public Boolean isEnable() {
        return enable;
    }

    public void setEnable(Boolean value) {
        this.enable = value;
    }

    public Integer getFormat() {
        return format;
    }

    public void setFormat(Integer value) {
        this.format = value;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer value) {
        this.type = value;
    }

    // Null when the XML has no timeout attribute; the unit is not stated in this code.
    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer value) {
        this.timeout = value;
    }
}
