/*
 * Maps one scope_variable XML element to Java: a variable_text child element plus optional
 * attributes for id, datatype, decimal digits, unit, processor and index. Field access means JAXB
 * reads and writes the fields directly, so the getters and setters are only for Java callers.
 * Attributes left null stay null after unmarshalling and are left out when marshalling.
 */
package net.pelmevia.wps.engineeringscope.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scope_variable", propOrder = {"variableText"})
public class ScopeVariable {

	// The only child element, bound in its own namespace rather than the default one; its order is
	// fixed by propOrder.
	@XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
	protected VariableText variableText;

	// All attributes use boxed or reference types, so null means absent rather than zero or empty.
	@XmlAttribute(name = "id")
	protected Integer id;

	@XmlAttribute(name = "datatype")
	protected String datatype;

	@XmlAttribute(name = "decimalDigits")
	protected Integer decimalDigits;

	@XmlAttribute(name = "unit")
	protected String unit;

	// Unlike id and decimalDigits, processor and index convert between attribute text and Integer
	// through Adapter1 instead of the default binding.
	@XmlAttribute(name = "processor")
	@XmlJavaTypeAdapter(Adapter1.class)
	protected Integer processor;

	@XmlAttribute(name = "index")
	@XmlJavaTypeAdapter(Adapter1.class)
	protected Integer index;

	public VariableText getVariableText() {
		return variableText;
	}

	public void setVariableText(VariableText value) {
		this.variableText = value;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String value) {
		this.datatype = value;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(Integer value) {
		this.decimalDigits = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String value) {
		this.unit = value;
	}

	public Integer getProcessor() {
		return processor;
	}

	public void setProcessor(Integer value) {
		this.processor = value;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer value) {
		this.index = value;
	}
}
