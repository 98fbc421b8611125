/*
 * One binary of download.xml: its file in the work folder and where it goes in the device's
 * memory.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB binds the fields directly: each annotated field becomes an attribute of a provider element
 * with the field's own name, and the class has no root element of its own, so here it is read and
 * written as an entry of Download's provider list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Provider {

    /**
     * Starts as the empty string, so a provider element without binfile reads as "" rather than
     * null.
     */
    @XmlAttribute
    protected String binfile = "";
    /**
     * Primitive attributes that are absent keep their Java default of 0, and the same holds below
     * for poucallindex, section and downloadorder.
     */
    @XmlAttribute
    protected int address;
    /**
     * Held as a short, so only values from -32768 to 32767 fit.
     */
    @XmlAttribute
    protected short poucallindex;
    /**
     * Held as a byte, so only values from -128 to 127 fit.
     */
    @XmlAttribute
    protected byte section;
    @XmlAttribute
    protected int downloadorder;
    /**
     * An absent candownload attribute leaves false.
     */
    @XmlAttribute
    protected boolean candownload;

    public String getBinfile() {
        return binfile;
    }

    public void setBinfile(String binfile) {
        this.binfile = binfile;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public short getPoucallindex() {
        return poucallindex;
    }

    public void setPoucallindex(short poucallindex) {
        this.poucallindex = poucallindex;
    }

    public byte getSection() {
        return section;
    }

    public void setSection(byte section) {
        this.section = section;
    }

    public int getDownloadorder() {
        return downloadorder;
    }

    public void setDownloadorder(int downloadorder) {
        this.downloadorder = downloadorder;
    }

    public boolean isCandownload() {
        return candownload;
    }

    public void setCandownload(boolean candownload) {
        this.candownload = candownload;
    }
}
