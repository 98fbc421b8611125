/*
 * JAXB registry whose factory methods each return a new, empty instance of one XML binding class
 * used for cam profiles and profile lists.
 */
package net.pelmevia.wps.xmlcamprofileapi.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * The public no-argument constructor lets the JAXB runtime create the registry.
     */
    public ObjectFactory() {
    }

    public INTERPOLATION createINTERPOLATION() {
        return new INTERPOLATION();
    }

    public PROFILE createPROFILE() {
        return new PROFILE();
    }

    public POINT createPOINT() {
        return new POINT();
    }

    public PROFILELIST createPROFILELIST() {
        return new PROFILELIST();
    }

    public PROFILEFILE createPROFILEFILE() {
        return new PROFILEFILE();
    }

}
