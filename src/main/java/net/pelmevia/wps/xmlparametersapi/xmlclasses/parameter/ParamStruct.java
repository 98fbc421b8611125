/*
 * Maps a struct-style XML element to Java objects through JAXB field binding. The element has a
 * name and a value string as attributes, plus a repeated list of nested field entries. Each entry
 * carries one VariableText child element and name, numeric default and type attributes.
 * Unmarshalling writes the protected fields directly, so the getters and setters only read or
 * replace them without checks. The entry list is the exception: it is created lazily on first
 * access and returned as the live list that callers edit in place.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

/**
 * <p>Classe Java de param_struct complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="param_struct">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *          &lt;element name="structField" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="structName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="structValueString" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param_struct", propOrder = {
    "structField"
})
public class ParamStruct {

    // The required flag only shapes the schema. If the document has no entries, unmarshalling
    // leaves this field null, and only the getter turns it into an empty list.
    @XmlElement(required = true)
    protected List<StructField> structField;
    // With field access, JAXB sets this directly from the attribute. It stays null when the
    // attribute is absent, and a null value is left out when marshalling.
    @XmlAttribute(name = "structName")
    protected String structName;
    @XmlAttribute(name = "structValueString")
    protected String structValueString;

    /**
     * Gets the value of the structField property.
     * 
     * <p>Este método retorna uma referência ao "ao vivo" lista, não um instantâneo. Portanto, quaisquer modificações que você fizer na lista irão estar presente dentro da JAXB objeto.
     * Isso é por causa do projeto JAXB não tem a propriedade de um conjunto de rigoroso getter e setter. Para atualizar este propriedade, simplesmente use o adicionamento ou removimento do método para a lista de retorno.
     * Por exemplo, para adicionar um novo item, o fragmento de código a seguir pode ser chamado:</p>
     * 
     * 
     * <pre>
     *    getStructField().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objecto do tipo permitido são {@link StructField }</p>
     */
    public List<StructField> getStructField() {
        // Callers never see null. For a struct with no entries, the first call stores a new empty
        // list, so size() is 0. Any later add lands in that stored instance and is marshalled with
        // the object.
        if (structField == null) {
            structField = new ArrayList<StructField>();
        }
        // No setter exists for the list, so this shared reference is the only way to change the
        // entries. Clearing or replacing items here alters what gets marshalled.
        return this.structField;
    }

    /**
     * Obtém o valor de atributo a propriedade de structName.
     */
    public String getStructName() {
        return structName;
    }

    /**
     * Ajuste o valor do atributo para a estrutura da propriedade Nome.
     * 
     * @see #getStructName()
     */
    public void setStructName(String value) {
        // Accepts null, which drops the structName attribute from marshalled output.
        this.structName = value;
    }

    /**
     * Obtém o valor de atributo a propriedade de structValueString.
     */
    public String getStructValueString() {
        return structValueString;
    }

    /**
     * Ajuste o valor do atributo para a estrutura da propriedade ValueString.
     * 
     * @see #getStructValueString()
     */
    public void setStructValueString(String value) {
        // Accepts null, which drops the structValueString attribute from marshalled output.
        this.structValueString = value;
    }

    /**
     * <p>Classe Java de anonymous complex type.
     * 
     * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *          &lt;element ref="variable_text"/>
     *       &lt;/sequence>
     *       &lt;attribute name="fieldName" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="fieldDefault" type="{http://www.w3.org/2001/XMLSchema}long" />
     *       &lt;attribute name="fieldType" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "variableText"
    })
    public static class StructField {

        // This child is bound in its own namespace rather than the enclosing one, so an
        // unqualified variable_text tag will not bind. When the child is missing, the field stays
        // null despite the required flag.
        @XmlElement(name = "variable_text", namespace = "http://initialvariable.xmlclasses.xmleqmtapi.wps.pelmevia.net/txt", required = true)
        protected VariableText variableText;
        @XmlAttribute(name = "fieldName")
        protected String fieldName;
        // Boxed Long keeps an absent attribute (null) distinct from an explicit zero. Callers must
        // check for null before unboxing, or they will get a NullPointerException.
        @XmlAttribute(name = "fieldDefault")
        protected Long fieldDefault;
        @XmlAttribute(name = "fieldType")
        protected String fieldType;

        /**
         * Obtém o objecto valor possível do variableText propriedade.
         */
        public VariableText getVariableText() {
            // Returns null when the document had no matching variable_text element.
            return variableText;
        }

        /**
         * Ajuste o objecto valor possível do variableText propriedade.
         * 
         * @see #getVariableText()
         */
        public void setVariableText(VariableText value) {
            this.variableText = value;
        }

        /**
         * Obtém o valor de atributo a propriedade fieldName.
         */
        public String getFieldName() {
            return fieldName;
        }

        /**
         * Ajuste o valor do atributo para a propriedade fieldName.
         * 
         * @see #getFieldName()
         */
        public void setFieldName(String value) {
            this.fieldName = value;
        }

        /**
         * Obtém o valor de atributo a propriedade fieldDefault.
         */
        public Long getFieldDefault() {
            // Returns the boxed value as bound, so the result may be null.
            return fieldDefault;
        }

        /**
         * Ajuste o valor do atributo para a propriedade fieldDefault.
         * 
         * @see #getFieldDefault()
         */
        public void setFieldDefault(Long value) {
            // Passing null removes fieldDefault from marshalled output.
            this.fieldDefault = value;
        }

        /**
         * Obtém o valor de atributo a propriedade fieldType.
         */
        public String getFieldType() {
            return fieldType;
        }

        /**
         * Ajuste o valor do atributo para a propriedade fieldType.
         * 
         * @see #getFieldType()
         */
        public void setFieldType(String value) {
            // Stores the value unchecked; null omits the fieldType attribute when marshalling.
            this.fieldType = value;
        }

    }

}
