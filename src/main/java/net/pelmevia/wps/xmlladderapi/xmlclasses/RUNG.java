/*
 * One rung of a ladder diagram: element "RUNG" holding the ladder ELEMENTs of the rung.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmlladderapi.interfaces.GetLadderElements;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"element"})
public class RUNG extends GetLadderElements {

    @XmlElement(name = "ELEMENT")
    protected List<ELEMENT> element;

    /**
     * Created on first access and returned live.
     */
    @Override
    public List<ELEMENT> getELEMENT() {
        if (element == null) {
            element = new ArrayList<>();
        }
        return this.element;
    }
}
