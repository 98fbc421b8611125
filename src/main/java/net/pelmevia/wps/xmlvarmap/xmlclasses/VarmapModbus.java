/*
 * Where a variable of the varmap lies in the device's Modbus map: its first register, its size in
 * bits, the order of its registers (msb: the most significant register first) and whether it is
 * an input register.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class VarmapModbus {

    @XmlAttribute
    protected short address;
    @XmlAttribute
    protected short bitsize;
    @XmlAttribute
    protected boolean msb;
    @XmlAttribute
    protected Boolean isInput;

    public short getAddress() {
        return address;
    }

    public void setAddress(short address) {
        this.address = address;
    }

    public short getBitsize() {
        return bitsize;
    }

    public void setBitsize(short bitsize) {
        this.bitsize = bitsize;
    }

    public boolean isMsb() {
        return msb;
    }

    public void setMsb(boolean msb) {
        this.msb = msb;
    }

    public Boolean isIsInput() {
        return isInput;
    }

    public void setIsInput(Boolean isInput) {
        this.isInput = isInput;
    }
}
