/*
 * One variable of a resource or a POU: element "VARIABLE" with the attributes "tag", "datatype",
 * "initialvalue", "at", "address", "group" (an EnumGroup name), "bit", "size", "value" ("NONE" on
 * the element rows derived from an array or a structure), "varInstance" and "varStruct", and a
 * "variable_text" child with its comment per language. Old files hold the comment in LANGUAGE
 * children instead, which OldVariableAdapter converts on reading. Equality is identity: lists and
 * maps find a variable by the object itself. The accessors are not final so that VariableWrapper
 * can forward them.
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

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableLanguage;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"language", "variableText"})
public class VARIABLE implements Comparable<VARIABLE> {

    @XmlElement(name = "LANGUAGE")
    protected List<LANGUAGE> language;
    @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt")
    protected VariableText variableText;
    @XmlAttribute(name = "tag")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String tag;
    @XmlAttribute(name = "datatype")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String datatype;
    @XmlAttribute(name = "initialvalue")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String initialvalue;
    @XmlAttribute(name = "at")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String at;
    @XmlAttribute(name = "address")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String address;
    @XmlAttribute(name = "group")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String group;
    @XmlAttribute(name = "bit")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String bit;
    @XmlAttribute(name = "size")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String size;
    @XmlAttribute(name = "value")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected String value;
    @XmlAttribute(name = "varInstance")
    protected Boolean varInstance;
    @XmlAttribute(name = "varStruct")
    protected Boolean varStruct;

    /**
     * A new variable has an empty comment, which the comment adapter needs when it is written.
     */
    public VARIABLE() {
        getVariableText();
    }

    /**
     * Copies every field of the given variable; the comment gets its own VariableText with the
     * same text and language entries, so editing the copy leaves the original as it was. The
     * legacy LANGUAGE entries are not copied.
     */
    public VARIABLE(VARIABLE v) {
        this.tag = v.getTag();
        this.datatype = v.getDatatype();
        this.initialvalue = v.getInitialvalue();
        this.at = v.getAt();
        this.address = v.getAddress();
        this.group = v.getGroup();
        this.bit = v.getBit();
        this.size = v.getSize();
        this.value = v.getValue();
        this.varInstance = v.isSetVarInstance() ? v.isVarInstance() : null;
        this.varStruct = v.isSetVarStruct() ? v.isVarStruct() : null;
        this.getVariableText().setText(v.getVariableText().getText());
        for (VariableLanguage l : v.getVariableText().getVariableLanguage()) {
            VariableLanguage copy = new VariableLanguage();
            copy.setLanguage(l.getLanguage());
            copy.setText(l.getText());
            this.variableText.getVariableLanguage().add(copy);
        }
    }

    /**
     * Created on first access and returned live.
     */
    public List<LANGUAGE> getLANGUAGE() {
        if (language == null) {
            language = new ArrayList<>();
        }
        return this.language;
    }

    public boolean isSetLANGUAGE() {
        return ((this.language != null) && (!this.language.isEmpty()));
    }

    /**
     * Never null: a variable without a comment gets an empty text on first access.
     */
    public VariableText getVariableText() {
        if (variableText == null) {
            variableText = new VariableText();
            variableText.setText("");
        }
        return variableText;
    }

    public void setVariableText(VariableText value) {
        this.variableText = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public boolean isSetTag() {
        return (this.tag != null);
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String value) {
        this.datatype = value;
    }

    public boolean isSetDatatype() {
        return (this.datatype != null);
    }

    public String getInitialvalue() {
        return initialvalue;
    }

    public void setInitialvalue(String value) {
        this.initialvalue = value;
    }

    public boolean isSetInitialvalue() {
        return (this.initialvalue != null);
    }

    public String getAt() {
        return at;
    }

    public void setAt(String value) {
        this.at = value;
    }

    public boolean isSetAt() {
        return (this.at != null);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public boolean isSetAddress() {
        return (this.address != null);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public boolean isSetGroup() {
        return (this.group != null);
    }

    public String getBit() {
        return bit;
    }

    public void setBit(String value) {
        this.bit = value;
    }

    public boolean isSetBit() {
        return (this.bit != null);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        this.size = value;
    }

    public boolean isSetSize() {
        return (this.size != null);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * False while unset.
     */
    public boolean isVarInstance() {
        return (varInstance != null) && varInstance;
    }

    public void setVarInstance(boolean value) {
        this.varInstance = value;
    }

    public boolean isSetVarInstance() {
        return (this.varInstance != null);
    }

    public void unsetVarInstance() {
        this.varInstance = null;
    }

    /**
     * False while unset.
     */
    public boolean isVarStruct() {
        return (varStruct != null) && varStruct;
    }

    public void setVarStruct(boolean value) {
        this.varStruct = value;
    }

    public boolean isSetVarStruct() {
        return (this.varStruct != null);
    }

    /**
     * Orders variables by tag.
     */
    @Override
    public int compareTo(VARIABLE anotherVariable) {
        return this.getTag().compareTo(anotherVariable.getTag());
    }
}
