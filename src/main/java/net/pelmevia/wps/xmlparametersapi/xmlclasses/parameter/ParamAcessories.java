/*
 * The accessories a device accepts in its slots.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_acessories", propOrder = {"paramAcessory"})
public class ParamAcessories {

    @XmlElement(name = "param_acessory")
    protected List<ParamAcessory> paramAcessory;

    // The list is created on the first call, so it is never null; the caller gets the live list,
    // and items added to it belong to this object and are written out when it is marshalled.
    public List<ParamAcessory> getParamAcessory() {
        if (paramAcessory == null) {
            paramAcessory = new ArrayList<>();
        }
        return paramAcessory;
    }
}
