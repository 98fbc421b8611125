/*
 * JAXB registry of the parameter definition classes.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * ParametersDataUtils builds its JAXBContext from this class, and JAXB reaches ParamParameters and
 * every class it refers to through these factory methods.
 */
@XmlRegistry
public class ObjectFactory {

    public ParamParameters createParamParameters() {
        return new ParamParameters();
    }

    public ParamParameter createParamParameter() {
        return new ParamParameter();
    }

    public ParamStruct createParamStruct() {
        return new ParamStruct();
    }
}
