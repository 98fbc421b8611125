/*
 * Serves as the JAXB registry for the trend package, returning fresh, empty Channel, Monitor and
 * Trend instances.
 */
package net.pelmevia.wps.xmltrendapi.trend.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Channel createChannel() {
        return new Channel();
    }

    public Monitor createMonitor() {
        return new Monitor();
    }

    public Trend createTrend() {
        return new Trend();
    }
}
