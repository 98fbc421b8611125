/*
 * JAXB mapping of one msg element inside can_config. cobid and rx_tx are kept as text, while word1
 * to word4 and period are read as integers. Field access lets JAXB fill the fields directly, and
 * any missing attribute leaves its field null.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe com as propriedades de uma mensagem da CAN lidas a partir do XML.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmsg")
public class Tmsg {

    /**
     * Kept as the raw attribute text; no numeric parsing happens here.
     */
    @XmlAttribute(name = "cobid")
    protected String cobid;
    /**
     * Maps the XML attribute rx_tx to the field rxTx.
     */
    @XmlAttribute(name = "rx_tx")
    protected String rxTx;
    /**
     * word1 to word4 are Integer, so each can be null when its attribute is absent; check before
     * unboxing.
     */
    @XmlAttribute(name = "word1")
    protected Integer word1;
    @XmlAttribute(name = "word2")
    protected Integer word2;
    @XmlAttribute(name = "word3")
    protected Integer word3;
    @XmlAttribute(name = "word4")
    protected Integer word4;
    @XmlAttribute(name = "period")
    protected Integer period;

    public String getCobid() {
        return cobid;
    }

    public void setCobid(String value) {
        this.cobid = value;
    }

    public String getRxTx() {
        return rxTx;
    }

    public void setRxTx(String value) {
        this.rxTx = value;
    }

    public Integer getWord1() {
        return word1;
    }

    public void setWord1(Integer value) {
        this.word1 = value;
    }

    public Integer getWord2() {
        return word2;
    }

    public void setWord2(Integer value) {
        this.word2 = value;
    }

    public Integer getWord3() {
        return word3;
    }

    public void setWord3(Integer value) {
        this.word3 = value;
    }

    public Integer getWord4() {
        return word4;
    }

    public void setWord4(Integer value) {
        this.word4 = value;
    }

    /**
     * Null when the period attribute is missing.
     */
    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer value) {
        this.period = value;
    }
}
