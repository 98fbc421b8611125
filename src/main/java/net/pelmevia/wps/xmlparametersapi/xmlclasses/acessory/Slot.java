/*
 * A slot of the device and the accessory fitted in it.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "slot")
public class Slot {

    /**
     * JAXB does not check required=true while unmarshalling unless a schema is set, so a slot
     * written without acessoryId reads back with this field null.
     */
    @XmlAttribute(name = "acessoryId", required = true)
    protected String acessoryId;

    public String getAcessoryId() {
        return acessoryId;
    }

    public void setAcessoryId(String value) {
        this.acessoryId = value;
    }
}
