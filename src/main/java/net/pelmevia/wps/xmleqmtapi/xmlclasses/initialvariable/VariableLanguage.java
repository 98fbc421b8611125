/*
 * One language entry of a VariableText: element "variable_language" whose attribute "language"
 * holds the language code (such as "en") and whose content is the text in that language.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variable_language", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", propOrder = {"text"})
public class VariableLanguage {

    @XmlValue
    protected String text;
    @XmlAttribute(name = "language", required = true)
    protected String language;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }
}
