/*
 * One value of the control parameter with the groups and parameters it disables.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both lists are read and written in propOrder order, group references before parameter
 * references, and either may be absent, so a value can disable groups only, parameters only, or
 * nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_control_value", propOrder = {"paramGroupControl", "paramParameterControl"})
public class ParamControlValue {

    @XmlElement(name = "param_group_control")
    protected List<ParamGroupRef> paramGroupControl;
    @XmlElement(name = "param_parameter_control")
    protected List<ParamParameterRef> paramParameterControl;
    // Held as a Long, so a control value element without the attribute unmarshals to null rather
    // than 0, and a caller comparing it with a number has to handle null.
    @XmlAttribute(name = "value", required = true)
    protected Long value;

    // Created on the first call when the file had no such elements, so this getter never returns
    // null; the list is the field itself, so items added to it are written on marshalling.
    public List<ParamGroupRef> getParamGroupControl() {
        if (paramGroupControl == null) {
            paramGroupControl = new ArrayList<>();
        }
        return paramGroupControl;
    }

    public List<ParamParameterRef> getParamParameterControl() {
        if (paramParameterControl == null) {
            paramParameterControl = new ArrayList<>();
        }
        return paramParameterControl;
    }

    public Long getValue() {
        return value;
    }
}
