/*
 * JAXB binding for a logdata XML root that holds a sequence of log entries, each with a date-time,
 * a type string and a failure_id element.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.logs.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "log"
})
@XmlRootElement(name = "logdata")
public class Logdata {

    // With field access, JAXB fills this list directly; it stays null until getLog or
    // unmarshalling creates it.
    protected List<Log> log;

    // Returns the live list and creates it on the first call, so callers add entries through it;
    // there is no setter.
    public List<Log> getLog() {
        if (log == null) {
            log = new ArrayList<>();
        }
        return this.log;
    }

    // Reports false for both a null list and an empty one, so an unset list and an emptied list
    // look alike.
    public boolean isSetLog() {
        return ((this.log != null) && (!this.log.isEmpty()));
    }

    // The next getLog starts a new empty list.
    public void unsetLog() {
        this.log = null;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "datetime",
        "type",
        "failureId"
    })
    public static class Log {

        // All three elements are required and kept in the order datetime, type, failure_id; the
        // field failureId maps to the failure_id element.
        @XmlElement(required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar datetime;
        @XmlElement(required = true)
        protected String type;
        @XmlElement(name = "failure_id", required = true)
        protected String failureId;

        public XMLGregorianCalendar getDatetime() {
            return this.datetime;
        }

        public void setDatetime(XMLGregorianCalendar value) {
            this.datetime = value;
        }

        // Checks only for null; the value itself is not inspected.
        public boolean isSetDatetime() {
            return (this.datetime != null);
        }

        public String getType() {
            return this.type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public boolean isSetType() {
            return (this.type != null);
        }

        public String getFailureId() {
            return this.failureId;
        }

        public void setFailureId(String value) {
            this.failureId = value;
        }

        public boolean isSetFailureId() {
            return (this.failureId != null);
        }
    }
}
