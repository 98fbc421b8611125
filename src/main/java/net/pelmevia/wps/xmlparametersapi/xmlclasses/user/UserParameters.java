/*
 * Root of a parameter file (.xpr): the groups and group places of parameters that the user hid,
 * and the user's value of each parameter, with the values of its elements nested inside.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"userHiddenGroup", "userHiddenGroupParameter", "userParameter"})
@XmlRootElement(name = "user_parameters")
public class UserParameters {

    @XmlElement(name = "user_hidden_group")
    protected List<UserGroup> userHiddenGroup;
    @XmlElement(name = "user_hidden_group_parameter")
    protected List<UserGroupParameter> userHiddenGroupParameter;
    @XmlElement(name = "user_parameter")
    protected List<UserParameter> userParameter;

    public List<UserGroup> getUserHiddenGroup() {
        if (userHiddenGroup == null) {
            userHiddenGroup = new ArrayList<>();
        }
        return userHiddenGroup;
    }

    public List<UserGroupParameter> getUserHiddenGroupParameter() {
        if (userHiddenGroupParameter == null) {
            userHiddenGroupParameter = new ArrayList<>();
        }
        return userHiddenGroupParameter;
    }

    public List<UserParameter> getUserParameter() {
        if (userParameter == null) {
            userParameter = new ArrayList<>();
        }
        return userParameter;
    }
}
