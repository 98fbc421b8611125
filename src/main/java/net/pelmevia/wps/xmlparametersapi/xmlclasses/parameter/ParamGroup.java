/*
 * A group of the parameter tree: its text and help, the parameters it shows (each through a
 * reference with its own id) and its subgroups.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

/**
 * Groups nest: each holds parameter places and then further ParamGroup children, per propOrder, so
 * the root group of ParamParameters is the top of a tree of any depth.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_group", propOrder = {"variableText", "paramGroupHelp", "paramParameterGroup", "paramGroup"})
public class ParamGroup {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlElement(name = "param_group_help")
    protected HelpText paramGroupHelp;
    @XmlElement(name = "param_parameter_group")
    protected List<ParamParameterGroupRef> paramParameterGroup;
    @XmlElement(name = "param_group")
    protected List<ParamGroup> paramGroup;
    // As an XML ID the group id must be unique in the whole document, shared with the parameter
    // ids, because the IDREF attributes of ParamGroupRef and the other reference classes resolve
    // against that one space to whichever object carries the id.
    @XmlID
    @XmlAttribute(name = "groupId", required = true)
    protected String groupId;

    public VariableText getVariableText() {
        return variableText;
    }

    public HelpText getParamGroupHelp() {
        return paramGroupHelp;
    }

    // Each entry is a place of a parameter in this group, not the parameter itself; its
    // parameterGroupId is separate from the parameter's id, so one parameter can appear in several
    // groups.
    public List<ParamParameterGroupRef> getParamParameterGroup() {
        if (paramParameterGroup == null) {
            paramParameterGroup = new ArrayList<>();
        }
        return paramParameterGroup;
    }

    // Lazily created like the other lists; an empty result means this group has no subgroups.
    public List<ParamGroup> getParamGroup() {
        if (paramGroup == null) {
            paramGroup = new ArrayList<>();
        }
        return paramGroup;
    }

    public String getGroupId() {
        return groupId;
    }
}
