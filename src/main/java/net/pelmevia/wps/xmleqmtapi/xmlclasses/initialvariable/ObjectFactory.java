/*
 * JAXB registry of the initial variable and variable text classes; each factory method returns a
 * fresh empty object.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public InitialvariableList createInitialvariableList() {
        return new InitialvariableList();
    }

    public Initialvariable createInitialvariable() {
        return new Initialvariable();
    }

    public VariableText createVariableText() {
        return new VariableText();
    }

    public VariableLanguage createVariableLanguage() {
        return new VariableLanguage();
    }
}
