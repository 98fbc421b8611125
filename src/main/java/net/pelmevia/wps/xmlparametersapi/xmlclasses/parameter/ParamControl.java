/*
 * The control parameter of a device: for each listed value of it, the groups and parameters that
 * are disabled while it has that value.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_control", propOrder = {"paramControlValue"})
public class ParamControl {

    @XmlElement(name = "param_control_value")
    protected List<ParamControlValue> paramControlValue;
    @XmlIDREF
    @XmlAttribute(name = "controlRef")
    protected Object controlRef;

    public List<ParamControlValue> getParamControlValue() {
        if (paramControlValue == null) {
            paramControlValue = new ArrayList<>();
        }
        return paramControlValue;
    }

    public Object getControlRef() {
        return controlRef;
    }
}
