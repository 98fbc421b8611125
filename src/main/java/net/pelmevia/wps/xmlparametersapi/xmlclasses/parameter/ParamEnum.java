/*
 * One named value of an enumerated parameter or bitfield: its index and text.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_enum", propOrder = {"variableText"})
public class ParamEnum {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlAttribute(name = "index", required = true)
    protected long index;

    public ParamEnum() {
    }

    /** A copy of another value, for the subclasses that show a value differently. */
    protected ParamEnum(ParamEnum other) {
        variableText = other.variableText;
        index = other.index;
    }

    public VariableText getVariableText() {
        return variableText;
    }

    public long getIndex() {
        return index;
    }
}
