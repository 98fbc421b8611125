/*
 * A parameter shown in a group: the id of this place of the parameter (a parameter may be shown
 * in several groups and hidden in one of them), the parameter it refers to and an optional text
 * shown instead of the parameter's number.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_parameter_group", propOrder = {"variableText"})
public class ParamParameterGroupRef {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt")
    protected VariableText variableText;
    @XmlAttribute(name = "parameterGroupId", required = true)
    protected String parameterGroupId;
    @XmlIDREF
    @XmlAttribute(name = "parameterRef", required = true)
    protected Object parameterRef;

    public VariableText getVariableText() {
        return variableText;
    }

    public String getParameterGroupId() {
        return parameterGroupId;
    }

    public Object getParameterRef() {
        return parameterRef;
    }
}
