/*
 * JAXB binding of one recorded log of the history panel: its id, date and type, and the values of
 * the variables recorded with it.
 */
package net.pelmevia.wps.xmllogsapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so the accessors below take no part in reading or writing the XML;
 * propOrder lists only log_info because id, date and type are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logInfo"
})
@XmlRootElement(name = "log")
public class Log {

    @XmlElement(name = "log_info")
    protected List<LogInfo> logInfo;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "date", required = true)
    protected String date;
    @XmlAttribute(name = "type")
    protected String type;

    // The list is created on first use and returned as is, so callers add a log's variables to it
    // directly, and a log read without any log_info element still yields an empty list.
    public List<LogInfo> getLogInfo() {
        if (logInfo == null) {
            logInfo = new ArrayList<>();
        }
        return this.logInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }
}
