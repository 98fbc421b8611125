/*
 * JAXB binding of a drive's log file: a logdata root that holds a sequence of log entries, each
 * with its position in the device's history, a date-time, a type string (the ordinal of the log
 * type), the failure id, the failure state and the failure description.
 */
package net.pelmevia.wps.wpsresourceprojectmvw3000extension.logs.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access, JAXB reads and writes the annotated fields directly and ignores the getters
 * and setters when binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "log"
})
@XmlRootElement(name = "logdata")
public class Logdata {

    // The entries, bound as repeated log elements. The field stays null until unmarshalling fills
    // it or getLog is first called.
    protected List<Log> log;

    // Creates the list on first call and returns the same live list afterwards. With no setter,
    // callers add or remove entries through it.
    public List<Log> getLog() {
        if (log == null) {
            log = new ArrayList<>();
        }
        return this.log;
    }

    // The propOrder fixes the order of the child elements when marshalling: position, datetime,
    // type, failure_id, failure_state, failure_description.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position",
        "datetime",
        "type",
        "failureId",
        "failureState",
        "failureDescription"
    })
    public static class Log {

        // With no @XmlElement, this is an optional element named after the field.
        protected String position;
        // Mapped to xs:dateTime. The required flag shapes a generated schema, but unmarshalling
        // without schema validation still accepts an entry that lacks it.
        @XmlElement(required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar datetime;
        @XmlElement(required = true)
        protected String type;
        // The XML name failure_id differs from the field name, so the annotation's name is what
        // links the two.
        @XmlElement(name = "failure_id", required = true)
        protected String failureId;
        @XmlElement(name = "failure_state")
        protected String failureState;
        @XmlElement(name = "failure_description")
        protected String failureDescription;

        public String getPosition() {
            return position;
        }

        public void setPosition(String value) {
            this.position = value;
        }

        public XMLGregorianCalendar getDatetime() {
            return datetime;
        }

        public void setDatetime(XMLGregorianCalendar value) {
            this.datetime = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getFailureId() {
            return failureId;
        }

        public void setFailureId(String value) {
            this.failureId = value;
        }

        public String getFailureState() {
            return failureState;
        }

        public void setFailureState(String value) {
            this.failureState = value;
        }

        public String getFailureDescription() {
            return failureDescription;
        }

        public void setFailureDescription(String value) {
            this.failureDescription = value;
        }
    }
}
