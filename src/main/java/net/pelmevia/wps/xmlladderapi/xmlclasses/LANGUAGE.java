/*
 * Legacy description of a VARIABLE in one language: element "LANGUAGE" with the attributes
 * "language" and "description". It is only read; OldVariableAdapter moves it into the variable's
 * VariableText.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class LANGUAGE {

    @XmlAttribute(name = "language")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String language;
    @XmlAttribute(name = "description")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String description;

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }
}
