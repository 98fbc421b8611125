/*
 * Root element "initialvariable_list" of an initial variables file of the device catalogue:
 * repeated "initialvariable" children, in file order.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"initialvariable"})
@XmlRootElement(name = "initialvariable_list")
public class InitialvariableList {

    @XmlElement(name = "initialvariable")
    protected List<Initialvariable> initialvariable;

    /**
     * Created on first access and returned live, never null.
     */
    public List<Initialvariable> getInitialvariable() {
        if (initialvariable == null) {
            initialvariable = new ArrayList<>();
        }
        return this.initialvariable;
    }
}
