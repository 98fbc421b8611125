/*
 * Root element "LADDER" of a ladder diagram file: its RUNGs and its local VARIABLEs (legacy
 * variables are upgraded on reading by OldVariableAdapter).
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rung", "variable"})
@XmlRootElement(name = "LADDER")
public class LADDER {

    @XmlElement(name = "RUNG")
    protected List<RUNG> rung;
    @XmlElement(name = "VARIABLE")
    @XmlJavaTypeAdapter(OldVariableAdapter.class)
    protected List<VARIABLE> variable;

    /**
     * Created on first access and returned live.
     */
    public List<RUNG> getRUNG() {
        if (rung == null) {
            rung = new ArrayList<>();
        }
        return this.rung;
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
}
