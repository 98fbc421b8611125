/*
 * One parameter of a device: its identity (id, number shown, variable of the device), its limits,
 * factory setting and presentation (decimal digits, base, unit, enumeration or bitfield texts,
 * help), its Modbus address and, for strings and structures, its elements.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

/**
 * A parameter can contain further ParamParameter elements, giving the elements of strings and
 * structures as a nested tree, while the enum and bitfield lists hold the texts of its values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_parameter", propOrder = {"variableText", "paramHelp", "paramEnum", "paramBitfield", "paramParameter"})
public class ParamParameter {

    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlElement(name = "param_help")
    protected HelpText paramHelp;
    @XmlElement(name = "param_enum")
    protected List<ParamEnum> paramEnum;
    @XmlElement(name = "param_bitfield")
    protected List<ParamBitfield> paramBitfield;
    @XmlElement(name = "param_parameter")
    protected List<ParamParameter> paramParameter;
    // This XML ID is what the parameterRef of ParamParameterGroupRef and ParamParameterRef
    // resolves to, and it is the last fallback of the name getters below.
    @XmlID
    @XmlAttribute(name = "parameterId", required = true)
    protected String parameterId;
    @XmlAttribute(name = "parameterName")
    protected String parameterName;
    @XmlAttribute(name = "variableName")
    protected String variableName;
    @XmlAttribute(name = "datatype")
    protected String datatype;
    @XmlAttribute(name = "unit")
    protected String unit;
    // The three limits are primitive longs: a missing attribute leaves 0, so a file that omits the
    // minimum reads the same as one that sets it to 0.
    @XmlAttribute(name = "minimum")
    protected long minimum;
    @XmlAttribute(name = "maximum")
    protected long maximum;
    @XmlAttribute(name = "factorySetting")
    protected long factorySetting;
    // The boxed attributes from here on stay null when absent; their getters below replace null by
    // a default, so none of those getters returns null.
    @XmlAttribute(name = "decimalDigits")
    protected Integer decimalDigits;
    @XmlAttribute(name = "decimalBase")
    protected Integer decimalBase;
    @XmlAttribute(name = "modbusAddress")
    protected Integer modbusAddress;
    @XmlAttribute(name = "priority")
    protected Byte priority;
    @XmlAttribute(name = "userParameter")
    protected Boolean userParameter;
    @XmlAttribute(name = "readOnly")
    protected Boolean readOnly;
    @XmlAttribute(name = "storable")
    protected Boolean storable;
    @XmlAttribute(name = "dependsOnModel")
    protected Boolean dependsOnModel;
    @XmlAttribute(name = "formatter")
    protected String formatter;
    @XmlAttribute(name = "scanner")
    protected String scanner;
    @XmlAttribute(name = "rowToModelEquation")
    protected String rowToModelEquation;
    @XmlAttribute(name = "modelToRowEquation")
    protected String modelToRowEquation;

    public VariableText getVariableText() {
        return variableText;
    }

    public HelpText getParamHelp() {
        return paramHelp;
    }

    public List<ParamEnum> getParamEnum() {
        if (paramEnum == null) {
            paramEnum = new ArrayList<>();
        }
        return paramEnum;
    }

    public List<ParamBitfield> getParamBitfield() {
        if (paramBitfield == null) {
            paramBitfield = new ArrayList<>();
        }
        return paramBitfield;
    }

    public List<ParamParameter> getParamParameter() {
        if (paramParameter == null) {
            paramParameter = new ArrayList<>();
        }
        return paramParameter;
    }

    public String getParameterId() {
        return parameterId;
    }

    /** @return the number shown to the user, the id when the file names none */
    public String getParameterName() {
        return parameterName == null ? parameterId : parameterName;
    }

    // Falls back through getParameterName, so the chain is variableName, then parameterName, then
    // parameterId; with only parameterId="P12" set, both getters return "P12".
    public String getVariableName() {
        return variableName == null ? getParameterName() : variableName;
    }

    // A parameter without a datatype attribute is treated as "WORD".
    public String getDatatype() {
        return datatype == null ? "WORD" : datatype;
    }

    // An empty string, not null, when no unit is given, so callers can append it without a check.
    public String getUnit() {
        return unit == null ? "" : unit;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getFactorySetting() {
        return factorySetting;
    }

    // With neither attribute set, getDecimalDigits gives 0 and getDecimalBase gives 10.
    public Integer getDecimalDigits() {
        return decimalDigits == null ? 0 : decimalDigits;
    }

    public Integer getDecimalBase() {
        return decimalBase == null ? 10 : decimalBase;
    }

    // 0 stands both for a missing address and for a real address 0; the two cannot be told apart
    // from this getter.
    public Integer getModbusAddress() {
        return modbusAddress == null ? 0 : modbusAddress;
    }

    // A missing priority gives 0.
    public byte getPriority() {
        return priority == null ? 0 : priority;
    }

    // These flags read false when the attribute is absent, except storable below, which reads
    // true.
    public boolean isUserParameter() {
        return userParameter != null && userParameter;
    }

    public boolean isReadOnly() {
        return readOnly != null && readOnly;
    }

    /** @return whether the value is kept by the device and belongs to a write of the table */
    public boolean isStorable() {
        // Inverted default: only an explicit storable="false" makes this false; an absent
        // attribute counts as true.
        return storable == null || storable;
    }

    public boolean isDependsOnModel() {
        return dependsOnModel != null && dependsOnModel;
    }

    // These four strings have no default and come back null when the file omits them, so callers
    // need to check before using them.
    public String getFormatter() {
        return formatter;
    }

    public String getScanner() {
        return scanner;
    }

    public String getRowToModelEquation() {
        return rowToModelEquation;
    }

    public String getModelToRowEquation() {
        return modelToRowEquation;
    }
}
