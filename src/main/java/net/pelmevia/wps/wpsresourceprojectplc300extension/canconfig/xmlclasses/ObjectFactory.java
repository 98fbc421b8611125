/*
 * JAXB registry whose factory methods each return a new, empty CanConfig or Tmsg with no fields
 * set.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Fábrica de objetos JAXB para as classes de configuração da CAN.
 *
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public CanConfig createCanConfig() {
        return new CanConfig();
    }

    public Tmsg createTmsg() {
        return new Tmsg();
    }

}
