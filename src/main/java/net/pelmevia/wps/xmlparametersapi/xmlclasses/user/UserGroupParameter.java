/*
 * A place of a parameter in a group, hidden by the user.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.user;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user_group_parameter")
public class UserGroupParameter {

    /**
     * Holds the id of one group place of a parameter as plain text rather than a reference, so
     * hiding that place names only that place and not the parameter, which keeps its other places
     * in other groups.
     */
    @XmlAttribute(name = "groupParameterId", required = true)
    protected String groupParameterId;

    public String getGroupParameterId() {
        return groupParameterId;
    }

    public void setGroupParameterId(String value) {
        this.groupParameterId = value;
    }
}
