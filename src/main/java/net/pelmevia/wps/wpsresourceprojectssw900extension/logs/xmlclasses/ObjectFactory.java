/*
 * Registry JAXB uses to create the logdata root and its nested log entries, each as a new empty
 * instance.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.logs.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Logdata createLogdata() {
        return new Logdata();
    }

    public Logdata.Log createLogdataLog() {
        return new Logdata.Log();
    }
}
