/*
 * A file of the resource in the variable map (a ladder program, or "Global Variables.xtg") with
 * its mapped variables.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class VarmapFilename {

    @XmlAttribute(name = "name")
    protected String filename;
    @XmlElement(name = "variable")
    protected List<VarmapVariable> variable;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<VarmapVariable> getVariable() {
        if (variable == null) {
            variable = new ArrayList<>();
        }
        return variable;
    }
}
