/*
 * The failure texts of a resource's device, as a service of the resource's lookup.
 */
package net.pelmevia.wps.xmlparametersapi;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailure;

public abstract class AbstractParametersFailure {

    /**
     * @param code the failure's code
     * @return the failure of that code, or {@code null}
     */
    public abstract ParamFailure getParamFailure(String code);
}
