/*
 * A structure data type: element "STRUCT" with the attributes "datatype" (the type's name) and
 * "edit", its member VARIABLEs (legacy variables upgraded on reading by OldVariableAdapter) and
 * ELEMENTs. The accessors are not final so that STRUCTWrapper can forward them.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"element", "variable"})
public class STRUCT {

    @XmlElement(name = "ELEMENT")
    protected List<ELEMENT> element;
    @XmlElement(name = "VARIABLE")
    @XmlJavaTypeAdapter(OldVariableAdapter.class)
    protected List<VARIABLE> variable;
    @XmlAttribute(name = "datatype")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String datatype;
    @XmlAttribute(name = "edit")
    protected Boolean edit;

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String value) {
        this.datatype = value;
    }

    public boolean isSetDatatype() {
        return (this.datatype != null);
    }

    /**
     * Created on first access and returned live.
     */
    public List<ELEMENT> getELEMENT() {
        if (element == null) {
            element = new ArrayList<>();
        }
        return this.element;
    }

    public boolean isSetELEMENT() {
        return ((this.element != null) && (!this.element.isEmpty()));
    }

    public void unsetELEMENT() {
        this.element = null;
    }

    /**
     * Created on first access and returned live.
     */
    public List<VARIABLE> getVARIABLE() {
        if (variable == null) {
            variable = new ArrayList<>();
        }
        return this.variable;
    }

    public boolean isSetVARIABLE() {
        return ((this.variable != null) && (!this.variable.isEmpty()));
    }

    public void unsetVARIABLE() {
        this.variable = null;
    }

    /**
     * False while unset.
     */
    public boolean isEdit() {
        return (edit != null) && edit;
    }

    public void setEdit(boolean value) {
        this.edit = value;
    }

    public boolean isSetEdit() {
        return (this.edit != null);
    }

    public void unsetEdit() {
        this.edit = null;
    }
}
