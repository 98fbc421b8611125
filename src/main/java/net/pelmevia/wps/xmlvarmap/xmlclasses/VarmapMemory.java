/*
 * Where a variable of the varmap lies in the controller's memory: the POU index of its memory, its
 * byte offset there, its first bit in that byte and its size in bits.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class VarmapMemory {

    @XmlAttribute
    protected int poucallindex;
    @XmlAttribute
    protected long offset;
    @XmlAttribute
    protected short bit;
    @XmlAttribute
    protected short bitsize;

    public int getPoucallindex() {
        return poucallindex;
    }

    public void setPoucallindex(int poucallindex) {
        this.poucallindex = poucallindex;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public short getBit() {
        return bit;
    }

    public void setBit(short bit) {
        this.bit = bit;
    }

    public short getBitsize() {
        return bitsize;
    }

    public void setBitsize(short bitsize) {
        this.bitsize = bitsize;
    }
}
