/*
 * A reference to a parameter, in the lists of an accessory and of a control value.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_parameter_ref")
public class ParamParameterRef {

    @XmlIDREF
    @XmlAttribute(name = "parameterRef", required = true)
    protected Object parameterRef;

    public Object getParameterRef() {
        return parameterRef;
    }
}
