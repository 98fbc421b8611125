/*
 * A group hidden by the user.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.user;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A hidden group is stored by its id as plain text, not as an IDREF, so reading the file neither
 * links nor checks it against a group of the parameter definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user_group")
public class UserGroup {

    @XmlAttribute(name = "groupId", required = true)
    protected String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String value) {
        this.groupId = value;
    }
}
