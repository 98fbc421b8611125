/*
 * JAXB adapter that upgrades VARIABLE elements on read by converting their legacy LANGUAGE entries
 * into a VariableText. Variables are written back unchanged.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableLanguage;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableTextAdapter;

public class OldVariableAdapter extends XmlAdapter<VARIABLE, VARIABLE> {

    /**
     * Moves the old LANGUAGE descriptions of a variable into its variable text.
     */
    @Override
    public VARIABLE unmarshal(VARIABLE v) throws Exception {
        if (v.isSetLANGUAGE()) {
            // Language codes are lowercased, so an entry "EN" becomes "en". The assembled text
            // then goes through VariableTextAdapter before it is stored on the variable.
            VariableText vt = new VariableText();
            for (LANGUAGE l : v.getLANGUAGE()) {
                VariableLanguage vl = new VariableLanguage();
                vl.setLanguage(l.getLanguage().toLowerCase());
                vl.setText(l.getDescription());
                vt.getVariableLanguage().add(vl);
            }
            VariableTextAdapter vta = new VariableTextAdapter();
            VariableText uvt = vta.unmarshal(vt);
            v.setVariableText(uvt);
            // The LANGUAGE list is emptied once its entries are copied, so the variable keeps its
            // descriptions only in the VariableText.
            v.getLANGUAGE().clear();
        }
        return v;
    }

    @Override
    public VARIABLE marshal(VARIABLE v) throws Exception {
        return v;
    }
}
