/*
 * How one user parameter is shown: its text, unit (one of the unit options or a text of its
 * own), limits, decimal digits, IEC type, hexadecimal display, default value and help.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.HelpText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config_user_parameter", propOrder = {"variableText", "helpText"})
public class ConfigUserParameter {

    // The text is bound in the initialvariable namespace, while help_text below is in the default
    // namespace; an element in the wrong namespace is not bound and leaves the field null.
    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
    protected VariableText variableText;
    @XmlElement(name = "help_text", required = true)
    protected HelpText helpText;
    @XmlAttribute(name = "parameterRef", required = true)
    protected String parameterRef;
    // Being a primitive long, an absent minimum reads as 0, the same as one written as 0.
    @XmlAttribute(name = "minimum")
    protected long minimum;
    // Being a primitive long, an absent maximum reads as 0 rather than having no upper limit, so a
    // parameter with only a minimum gives the range minimum to 0.
    @XmlAttribute(name = "maximum")
    protected long maximum;
    // Boxed Integer, so an absent attribute stays null and can be told apart from zero decimal
    // digits.
    @XmlAttribute(name = "decimalDigits")
    protected Integer decimalDigits;
    @XmlAttribute(name = "enumUnit")
    protected String enumUnit;
    @XmlAttribute(name = "unit")
    protected String unit;
    @XmlAttribute(name = "unitStr")
    protected String unitStr;
    // An absent readOnly reads as false, so a parameter is editable unless the file says
    // otherwise.
    @XmlAttribute(name = "readOnly")
    protected boolean readOnly;
    @XmlAttribute(name = "datatype")
    protected String datatype;
    @XmlAttribute(name = "hexadecimal")
    protected boolean hexadecimal;
    // Boxed Long, so absence is kept as null here, although getDefaultValue turns null into 0.
    @XmlAttribute(name = "defaultValue")
    protected Long defaultValue;

    public VariableText getVariableText() {
        return variableText;
    }

    public HelpText getHelpText() {
        return helpText;
    }

    public String getParameterRef() {
        return parameterRef;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

    public Integer getDecimalDigits() {
        return decimalDigits;
    }

    public String getEnumUnit() {
        // An absent enumUnit reads as "NONE", never as null.
        return enumUnit == null ? "NONE" : enumUnit;
    }

    public String getUnit() {
        // An absent unit reads as the empty string, never as null, so callers can test it with
        // isEmpty.
        return unit == null ? "" : unit;
    }

    public String getUnitStr() {
        // An absent unitStr reads as the empty string, never as null.
        return unitStr == null ? "" : unitStr;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getDatatype() {
        return datatype;
    }

    public boolean isHexadecimal() {
        return hexadecimal;
    }

    public Long getDefaultValue() {
        // Absence and an explicit 0 both give 0L here; only the field itself tells them apart.
        return defaultValue == null ? 0L : defaultValue;
    }

    public void setVariableText(VariableText value) {
        this.variableText = value;
    }

    public void setHelpText(HelpText value) {
        this.helpText = value;
    }

    public void setParameterRef(String value) {
        this.parameterRef = value;
    }

    public void setMinimum(long value) {
        this.minimum = value;
    }

    public void setMaximum(long value) {
        this.maximum = value;
    }

    public void setDecimalDigits(Integer value) {
        this.decimalDigits = value;
    }

    public void setEnumUnit(String value) {
        this.enumUnit = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public void setDatatype(String value) {
        this.datatype = value;
    }

    public void setHexadecimal(boolean value) {
        this.hexadecimal = value;
    }

    public void setDefaultValue(Long value) {
        this.defaultValue = value;
    }
}
