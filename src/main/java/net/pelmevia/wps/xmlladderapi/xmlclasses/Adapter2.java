/*
 * JAXB adapter that converts between an XML string and a list of strings, delegating both
 * directions to StringArray.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2 extends XmlAdapter<String, List<String>> {

    @Override
    public List<String> unmarshal(String value) {
        return StringArray.unmarshal(value);
    }

    @Override
    public String marshal(List<String> value) {
        return StringArray.marshal(value);
    }
}
