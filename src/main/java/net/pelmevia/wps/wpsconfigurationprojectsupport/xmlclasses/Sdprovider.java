/*
 * Files of download.xml that go to a folder of the device's memory card.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Sdprovider {

    /**
     * Starts as the empty string, so an sdprovider element without the attribute reads as ""
     * rather than null.
     */
    @XmlAttribute
    protected String sdcardfoldername = "";
    /**
     * Each sdfile child element becomes one entry, in document order; getSdfiles returns this list
     * itself, so changes through it change what is marshalled.
     */
    @XmlElement(name = "sdfile")
    protected List<Sdfile> sdfiles = new ArrayList<>();

    public String getSdcardfoldername() {
        return sdcardfoldername;
    }

    public List<Sdfile> getSdfiles() {
        return sdfiles;
    }
}
