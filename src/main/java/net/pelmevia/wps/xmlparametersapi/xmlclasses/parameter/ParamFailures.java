/*
 * The failures (alarms and faults) a device reports, with their texts.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only a wrapper around the list; the root holds it as an optional element, so this object may be
 * absent while a present one may still list no failures.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_failures", propOrder = {"paramFailure"})
public class ParamFailures {

    @XmlElement(name = "param_failure")
    protected List<ParamFailure> paramFailure;

    // Never returns null: an empty list is created and kept when the file has none, and failures
    // added to it are marshalled.
    public List<ParamFailure> getParamFailure() {
        if (paramFailure == null) {
            paramFailure = new ArrayList<>();
        }
        return paramFailure;
    }
}
