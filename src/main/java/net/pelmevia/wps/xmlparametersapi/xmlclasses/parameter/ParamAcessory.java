/*
 * An accessory: its id (the one a user slot names), its text and the groups and parameters that
 * exist only while it is fitted.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_acessory", propOrder = {"variableText", "paramGroupAcessory", "paramParameterAcessory"})
public class ParamAcessory {

    // Not marked required, so an accessory without a variable_text element has this field null.
    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt")
    protected VariableText variableText;
    // References to groups by id rather than the groups themselves, in file order.
    @XmlElement(name = "param_group_acessory")
    protected List<ParamGroupRef> paramGroupAcessory;
    @XmlElement(name = "param_parameter_acessory")
    protected List<ParamParameterRef> paramParameterAcessory;
    // JAXB does not enforce required=true while unmarshalling, so an accessory written without
    // acessoryId has this field null, and no slot id can match it.
    @XmlAttribute(name = "acessoryId", required = true)
    protected String acessoryId;

    public VariableText getVariableText() {
        return variableText;
    }

    // Created on first call and never null; an accessory with no group references gives an empty
    // list, and the caller changes this object's own list.
    public List<ParamGroupRef> getParamGroupAcessory() {
        if (paramGroupAcessory == null) {
            paramGroupAcessory = new ArrayList<>();
        }
        return paramGroupAcessory;
    }

    // Same lazy creation as the group list: never null, empty when the accessory adds no
    // parameters, and changes go to this object's list.
    public List<ParamParameterRef> getParamParameterAcessory() {
        if (paramParameterAcessory == null) {
            paramParameterAcessory = new ArrayList<>();
        }
        return paramParameterAcessory;
    }

    public String getAcessoryId() {
        return acessoryId;
    }
}
