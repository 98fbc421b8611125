/*
 * Root of a "Global Variables.xtg" file: element "VARIABLES" with one "VARIABLE" child per
 * global variable of the resource.
 */
package net.pelmevia.wps.xmltagsandvariablesfilesupport.file;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

@XmlRootElement(name = "VARIABLES")
@XmlAccessorType(XmlAccessType.FIELD)
public class VariablesList {

    @XmlElement(name = "VARIABLE")
    protected List<VARIABLE> variable;

    public List<VARIABLE> getVARIABLE() {
        if (variable == null) {
            variable = new ArrayList<>();
        }
        return variable;
    }
}
