/*
 * JAXB registry of the alarm table classes.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Gives JAXB one factory method for each alarm table class; every method returns a new instance
 * with all fields at their defaults.
 */
@XmlRegistry
public class ObjectFactory {

    public Alarm createAlarm() {
        return new Alarm();
    }

    public Row createRow() {
        return new Row();
    }

    public TextVariable createTextVariable() {
        return new TextVariable();
    }
}
