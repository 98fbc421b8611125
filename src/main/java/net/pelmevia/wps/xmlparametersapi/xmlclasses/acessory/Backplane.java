/*
 * The backplane fitted to the device.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB writes the backplaneNumber attribute straight into the field; when the
 * attribute is absent the primitive int keeps its default of 0.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backplane")
public class Backplane {

    @XmlAttribute(name = "backplaneNumber")
    protected int backplaneNumber;

    public int getBackplaneNumber() {
        return backplaneNumber;
    }

    public void setBackplaneNumber(int value) {
        this.backplaneNumber = value;
    }
}
