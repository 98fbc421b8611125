/*
 * A reference to a group, in the lists of an accessory and of a control value.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_group_ref")
public class ParamGroupRef {

    @XmlIDREF
    @XmlAttribute(name = "groupRef", required = true)
    protected Object groupRef;

    public Object getGroupRef() {
        return groupRef;
    }
}
