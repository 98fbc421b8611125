/*
 * The help text of a parameter, a group, a failure or a user parameter.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "help_text", propOrder = {"variableText"})
public class HelpText {

    // Bound only in the initialvariable namespace; a variable_text element in any other namespace
    // is skipped and leaves this null, because JAXB does not enforce required=true while
    // unmarshalling.
    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;

    public VariableText getVariableText() {
        return variableText;
    }

    public void setVariableText(VariableText value) {
        this.variableText = value;
    }
}
