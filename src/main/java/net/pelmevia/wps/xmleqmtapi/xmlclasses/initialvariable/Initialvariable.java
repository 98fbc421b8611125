/*
 * One entry "initialvariable" of an initial variables file of the device catalogue, with its
 * "variable_text" child in the text namespace. No caller reads its content yet.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"variableText"})
public class Initialvariable {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
}
