/*
 * JAXB adapter that passes string values through CryptoString, decrypting them when read and
 * encrypting them when written.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, String> {

    public String unmarshal(String value) {
        return CryptoString.unmarshal(value);
    }

    public String marshal(String value) {
        return CryptoString.marshal(value);
    }
}
