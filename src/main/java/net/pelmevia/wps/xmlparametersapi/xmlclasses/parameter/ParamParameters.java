/*
 * Root of a device's parameter definition file (the catalogue's "parameter" file): the parameters,
 * the tree of groups that shows them, the accessories that enable groups and parameters, the
 * control parameter that disables others by its value, and the failure texts.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"paramParameter", "paramStruct", "paramGroup", "paramAcessories", "paramControl", "paramFailures"})
@XmlRootElement(name = "param_parameters")
public class ParamParameters {

    @XmlElement(name = "param_parameter")
    protected List<ParamParameter> paramParameter;
    @XmlElement(name = "param_struct")
    protected List<ParamStruct> paramStruct;
    @XmlElement(name = "param_group", required = true)
    protected ParamGroup paramGroup;
    @XmlElement(name = "param_acessories", required = true)
    protected ParamAcessories paramAcessories;
    @XmlElement(name = "param_control", required = true)
    protected ParamControl paramControl;
    @XmlElement(name = "param_failures")
    protected ParamFailures paramFailures;

    public List<ParamParameter> getParamParameter() {
        if (paramParameter == null) {
            paramParameter = new ArrayList<>();
        }
        return paramParameter;
    }

    public List<ParamStruct> getParamStruct() {
        if (paramStruct == null) {
            paramStruct = new ArrayList<>();
        }
        return paramStruct;
    }

    public ParamGroup getParamGroup() {
        return paramGroup;
    }

    public ParamAcessories getParamAcessories() {
        return paramAcessories;
    }

    public ParamControl getParamControl() {
        return paramControl;
    }

    public ParamFailures getParamFailures() {
        return paramFailures;
    }
}
