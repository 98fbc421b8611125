/*
 * One element of a ladder diagram: element "ELEMENT" with the attributes "strElementType" (for
 * example "FUNCTION"), "strLadderType" (the palette id, legacy names renamed on reading by
 * AdapterStrLadderType) and "strArguments" (the argument list in one value, through Adapter2), and
 * the nested ELEMENTs.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.pelmevia.wps.xmlladderapi.interfaces.GetLadderElements;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"element"})
public class ELEMENT extends GetLadderElements {

    @XmlElement(name = "ELEMENT")
    protected List<ELEMENT> element;
    @XmlAttribute(name = "strElementType")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String strElementType;
    @XmlAttribute(name = "strLadderType")
    @XmlJavaTypeAdapter(AdapterStrLadderType.class)
    protected String strLadderType;
    @XmlAttribute(name = "strArguments")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected List<String> strArguments;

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

    public String getStrElementType() {
        return strElementType;
    }

    public String getStrLadderType() {
        return strLadderType;
    }

    /**
     * An element without arguments gives an empty list.
     */
    public List<String> getStrArguments() {
        if (strArguments == null) {
            strArguments = new ArrayList<>();
        }
        return strArguments;
    }
}
