/*
 * Holds the three attributes of a tmsg XML element. Because access is by field, JAXB reads and
 * writes these fields directly rather than going through the getters and setters. Each unsigned
 * schema type is kept in the next wider signed wrapper so its full range fits. The accessors only
 * pass values through, and a null field means the attribute is absent.
 */
package net.pelmevia.wps.xmlcanbusapi.xmlclasses.canj1939;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Esta class têm com itenção contêr a Tag &lt;tmsg&gt;.
 * 
 * <p>Classe Java de tmsg complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="tmsg">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="dwid" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="msgtype" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" />
 *       &lt;attribute name="timetx" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmsg")
public class Tmsg {

    /**
     * Long is needed because unsignedInt reaches 4294967295, above the Integer maximum of
     * 2147483647.
     */
    @XmlAttribute(name = "dwid")
    @XmlSchemaType(name = "unsignedInt")
    protected Long dwid;
    /**
     * Short holds the unsignedByte range 0 to 255, whereas a Java byte would stop at 127.
     */
    @XmlAttribute(name = "msgtype")
    @XmlSchemaType(name = "unsignedByte")
    protected Short msgtype;
    /**
     * Integer holds unsignedShort values up to 65535, past the Short maximum of 32767.
     */
    @XmlAttribute(name = "timetx")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer timetx;

    /**
     * Obtém o valor da propriedade dwid.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getDwid() {
        return dwid;
    }

    /**
     * Define o valor da propriedade dwid.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setDwid(Long value) {
        // No range check is made, so a negative value or one above 4294967295 is stored as given.
        this.dwid = value;
    }

    /**
     * Obtém o valor da propriedade msgtype.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getMsgtype() {
        return msgtype;
    }

    /**
     * Define o valor da propriedade msgtype.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setMsgtype(Short value) {
        this.msgtype = value;
    }

    /**
     * Obtém o valor da propriedade timetx.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTimetx() {
        return timetx;
    }

    /**
     * Define o valor da propriedade timetx.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTimetx(Integer value) {
        // Any Integer is accepted here, including negatives or values above 65535, so callers must
        // keep to the range 0 to 65535.
        this.timetx = value;
    }

}
