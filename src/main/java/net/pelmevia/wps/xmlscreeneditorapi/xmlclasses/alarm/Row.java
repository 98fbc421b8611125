/*
 * One alarm: the BOOL variable (marker) whose edge (transition, an EDGE name) raises it, the
 * first text line and the second one, which may show a variable; a row that is not selected is not
 * compiled.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row")
public class Row {

    @XmlAttribute(name = "marker")
    private String marker;
    @XmlAttribute(name = "transition")
    private String transition;
    @XmlAttribute(name = "text1")
    private String text1;
    @XmlElement(name = "textVariable")
    private TextVariable textVariable;
    @XmlAttribute(name = "select")
    private Boolean select;

    public String getMarker() {
        return marker;
    }

    public void setMarker(String value) {
        this.marker = value;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String value) {
        this.transition = value;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String value) {
        this.text1 = value;
    }

    public TextVariable getTextVariable() {
        return textVariable;
    }

    public void setTextVariable(TextVariable value) {
        this.textVariable = value;
    }

    public Boolean isSelect() {
        return select;
    }

    public void setSelect(Boolean value) {
        this.select = value;
    }

}
