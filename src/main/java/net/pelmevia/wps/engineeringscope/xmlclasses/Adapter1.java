/*
 * Binds the processor and index attributes of a scope_variable, whose text is a decimal number.
 */
package net.pelmevia.wps.engineeringscope.xmlclasses;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, Integer> {

    @Override
    public Integer unmarshal(String value) {
        return value == null ? null : Integer.valueOf(value.trim());
    }

    @Override
    public String marshal(Integer value) {
        return value == null ? null : value.toString();
    }
}
