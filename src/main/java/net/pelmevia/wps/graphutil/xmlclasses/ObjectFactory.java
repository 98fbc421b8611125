/*
 * Factory for the graph styles binding classes; the XmlRegistry annotation lets JAXB find it when
 * building a context for this package.
 */
package net.pelmevia.wps.graphutil.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface in the net.pelmevia.wps.graphutil.xmlclasses package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Holds no state, so callers such as GraphStylesTransformer and VisibleRangeSaving create a
     * new instance on each use.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new Channel object.
     * 
     * 
     * @return the new added Object Channel
     */
    public Channel createChannel() {
        // Each method returns an empty instance: primitive fields are 0 and reference fields null,
        // so Channel color and visible start unset.
        return new Channel();
    }

    /**
     * Create a new Visiblerange object.
     * 
     * 
     * @return the new added Object Visiblerange
     */
    public Visiblerange createVisiblerange() {
        return new Visiblerange();
    }

    /**
     * Create a new GraphStyles object.
     * 
     * 
     * @return the new created instance of GraphStyles
     */
    public GraphStyles createGraphStyles() {
        // A new GraphStyles has null lists, which its getters create on first access.
        return new GraphStyles();
    }

    /**
     * Create a new Axis object.
     * 
     * 
     * @return the new added Object Axis
     */
    public Axis createAxis() {
        return new Axis();
    }
}
