/*
 * JAXB registry that the binding context uses to create instances of the ladder XML classes. Each
 * factory method returns a fresh default-constructed object.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {

    }

    public ELEMENT createELEMENT() {
        return new ELEMENT();
    }

    public STRUCT createSTRUCT() {
        return new STRUCT();
    }

    public VARIABLE createVARIABLE() {
        return new VARIABLE();
    }

    public LANGUAGE createLANGUAGE() {
        return new LANGUAGE();
    }

    public LADDER createLADDER() {
        return new LADDER();
    }

    public RUNG createRUNG() {
        return new RUNG();
    }
}
