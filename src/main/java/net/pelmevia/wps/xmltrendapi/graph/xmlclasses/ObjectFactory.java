/*
 * Serves as the JAXB registry for the graph package; each factory method returns a new, empty
 * instance of one bound class, with every field at its default.
 */
package net.pelmevia.wps.xmltrendapi.graph.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Channel createChannel() {
        return new Channel();
    }
    
    public Visiblerange createVisiblerange() {
        return new Visiblerange();
    }
    
    public GraphStyles createGraphStyles() {
        return new GraphStyles();
    }
    
    public Axis createAxis() {
        return new Axis();
    }
}
