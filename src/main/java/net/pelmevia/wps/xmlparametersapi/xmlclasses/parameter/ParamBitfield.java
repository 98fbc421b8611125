/*
 * A field of a bitfield parameter: its position, its width in bits, whether it is read as a
 * number, its text and, for a field of several bits, the names of its values.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_bitfield", propOrder = {"variableText", "paramEnum"})
public class ParamBitfield {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlElement(name = "param_enum")
    protected List<ParamEnum> paramEnum;
    @XmlAttribute(name = "index", required = true)
    protected Integer index;
    @XmlAttribute(name = "bits")
    protected Integer bits;
    @XmlAttribute(name = "integer")
    protected Boolean integer;

    public VariableText getVariableText() {
        return variableText;
    }

    public List<ParamEnum> getParamEnum() {
        if (paramEnum == null) {
            paramEnum = new ArrayList<>();
        }
        return paramEnum;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getBits() {
        return bits == null ? 1 : bits;
    }

    public Boolean isInteger() {
        return integer;
    }
}
