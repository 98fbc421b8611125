/*
 * Looks up the localized CTL_OpenGateway text from this package's bundle through NbBundle.
 */
package net.pelmevia.wps.gatewaydistribution;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_OpenGateway() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenGateway");
    }

    private Bundle() {
    }
}
