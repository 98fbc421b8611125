/*
 * download.xml of an application archive: the device and firmware version the binaries are made
 * for, the binaries that go to the device's memory (provider) and the files that go to its memory
 * card (sdprovider).
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "download")
@XmlAccessorType(XmlAccessType.FIELD)
public class Download {

    @XmlAttribute
    protected String device;
    @XmlAttribute
    protected String version;
    @XmlElement(name = "provider")
    protected List<Provider> providers = new ArrayList<>();
    @XmlElement(name = "sdprovider")
    protected List<Sdprovider> sdproviders = new ArrayList<>();

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public List<Sdprovider> getSdproviders() {
        return sdproviders;
    }
}
