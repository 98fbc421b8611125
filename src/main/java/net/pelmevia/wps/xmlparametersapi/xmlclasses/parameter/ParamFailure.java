/*
 * One failure of a device: its code, its type ("ALARM", "FAULT" ...), its text and help.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_failure", propOrder = {"variableText", "paramFailureHelp"})
public class ParamFailure {

    // The text is marked required, while the help element and the failure type are optional and
    // stay null when the file leaves them out.
    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlElement(name = "param_failure_help")
    protected HelpText paramFailureHelp;
    // Kept as text, not as a number, so the code is compared and written back exactly as the file
    // spells it.
    @XmlAttribute(name = "failureId", required = true)
    protected String failureId;
    @XmlAttribute(name = "failureType")
    protected String failureType;

    public VariableText getVariableText() {
        return variableText;
    }

    public HelpText getParamFailureHelp() {
        return paramFailureHelp;
    }

    public String getFailureId() {
        return failureId;
    }

    // Returns null when the attribute is missing; unlike the getters of ParamParameter, no default
    // is filled in.
    public String getFailureType() {
        return failureType;
    }
}
