/*
 * JAXB registry of the UserSlots file classes.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public UserSlots createUserSlots() {
        return new UserSlots();
    }
}
