/*
 * Root element scope_variable_list: an optional revision attribute and repeated scope_variable
 * children, each unmarshalled into a ScopeVariable.
 */
package net.pelmevia.wps.engineeringscope.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"scopeVariable"})
@XmlRootElement(name = "scope_variable_list")
public class ScopeVariableList {

	// Each entry marshals as one scope_variable element, in list order.
	@XmlElement(name = "scope_variable", required = true)
	protected List<ScopeVariable> scopeVariable;
	@XmlAttribute(name = "revision")
	protected Integer revision;

	// Creates the list on first call and returns the live list, never null; with no setter,
	// callers add or remove entries through it.
	public List<ScopeVariable> getScopeVariable() {
		if (scopeVariable == null) {
			scopeVariable = new ArrayList<ScopeVariable>();
		}
		return this.scopeVariable;
	}

	public Integer getRevision() {
		return revision;
	}

	public void setRevision(Integer value) {
		this.revision = value;
	}
}
