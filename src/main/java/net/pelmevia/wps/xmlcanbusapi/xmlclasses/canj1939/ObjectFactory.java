/*
 * Gives JAXB, through the @XmlRegistry annotation, a way to build the CanJ1939 and Tmsg objects of
 * this package; each method just calls the no-argument constructor, so every call returns a fresh,
 * separate instance.
 */
package net.pelmevia.wps.xmlcanbusapi.xmlclasses.canj1939;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the net.pelmevia.wps.xmlcanbusapi.xmlclasses.canj1939 package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create an instance of {@link CanJ1939 }
     * 
     */
    public CanJ1939 createCanJ1939() {
        return new CanJ1939();
    }

    /**
     * Create an instance of {@link Tmsg }
     * 
     */
    public Tmsg createTmsg() {
        // The returned Tmsg has dwid, msgtype and timetx all null until JAXB or a caller sets
        // them.
        return new Tmsg();
    }

}
