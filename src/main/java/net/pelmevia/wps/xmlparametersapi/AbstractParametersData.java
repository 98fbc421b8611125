/*
 * The parameter definitions of a resource's device, as a service of the resource's lookup.
 */
package net.pelmevia.wps.xmlparametersapi;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;

public abstract class AbstractParametersData {

    /** @return the definitions of the device's parameters */
    public abstract ParamParameters getParameters();
}
