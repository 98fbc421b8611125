/*
 * Root of a resource's user parameter configuration: how each user parameter of the device is
 * shown (text, unit, limits, type, default and help).
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"configUserParameter"})
@XmlRootElement(name = "config_user_parameters")
public class ConfigUserParameters {

    @XmlElement(name = "config_user_parameter")
    protected List<ConfigUserParameter> configUserParameter;

    public List<ConfigUserParameter> getConfigUserParameter() {
        if (configUserParameter == null) {
            configUserParameter = new ArrayList<>();
        }
        return configUserParameter;
    }
}
