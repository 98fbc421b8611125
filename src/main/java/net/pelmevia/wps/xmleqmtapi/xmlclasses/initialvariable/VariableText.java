/*
 * A text kept in several languages: in XML, repeated "variable_language" elements, each holding
 * the text of one language. The text of the current language is not written itself; the class is
 * bound through VariableTextAdapter, which sets it from the matching language entry on reading and
 * stores it back into that entry on writing, wherever a VariableText is bound.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", propOrder = {"variableLanguage"})
@XmlJavaTypeAdapter(VariableTextAdapter.class)
public class VariableText {

    @XmlElement(name = "variable_language", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt")
    protected List<VariableLanguage> variableLanguage;
    @XmlTransient
    protected String text;

    /**
     * The text in the current language; null on a new object until it is set.
     */
    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * Created on first access and returned live.
     */
    public List<VariableLanguage> getVariableLanguage() {
        if (variableLanguage == null) {
            variableLanguage = new ArrayList<>();
        }
        return this.variableLanguage;
    }
}
