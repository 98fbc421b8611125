/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm), not served by any registry:
 * the service that starts the gateway process, as OpenGateway implements it.
 */
package net.pelmevia.wcomm;

public interface WCommProvider {

    /**
     * Starts the gateway process, or tells a running one to open.
     *
     * @return the process started, or the one started before
     */
    Process startWComm();
}
