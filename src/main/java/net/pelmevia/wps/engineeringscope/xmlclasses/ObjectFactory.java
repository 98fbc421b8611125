/*
 * JAXB registry whose factory methods create empty scope variable list and entry objects.
 */
package net.pelmevia.wps.engineeringscope.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	
	public ScopeVariableList createScopeVariableList() {
		return new ScopeVariableList();
	}
	
	public ScopeVariable createScopeVariable() {
		return new ScopeVariable();
	}
}
