/*
 * A field where the operator enters a STRING variable.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the textInput element of a component: it has a single variable attribute, held as the
 * variable's name and mapped by JAXB field access, which is null when the attribute is missing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textInput")
public class TextInput {

    @XmlAttribute(name = "variable")
    private String variable;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String value) {
        this.variable = value;
    }

}
