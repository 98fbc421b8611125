/*
 * Root of a resource's UserSlots file: the revision of the accessory definitions it was made for,
 * the backplane and the accessory fitted in each slot.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"backplane", "slot"})
@XmlRootElement(name = "user_slots")
public class UserSlots {

    @XmlElement(name = "backplane")
    protected Backplane backplane;
    @XmlElement(name = "slot")
    protected List<Slot> slot;
    @XmlAttribute(name = "revision")
    protected int revision;

    public Backplane getBackplane() {
        return backplane;
    }

    public void setBackplane(Backplane value) {
        this.backplane = value;
    }

    public List<Slot> getSlot() {
        if (slot == null) {
            slot = new ArrayList<>();
        }
        return slot;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int value) {
        this.revision = value;
    }
}
