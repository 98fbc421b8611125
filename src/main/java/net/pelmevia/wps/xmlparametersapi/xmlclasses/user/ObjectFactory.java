/*
 * JAXB registry of the parameter file classes.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.user;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public UserParameters createUserParameters() {
        return new UserParameters();
    }
}
