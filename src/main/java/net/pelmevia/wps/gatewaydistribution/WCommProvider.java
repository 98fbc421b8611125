/*
 * Declares one operation that starts the gateway application, returning nothing.
 */
package net.pelmevia.wps.gatewaydistribution;

public interface WCommProvider {

    /**
     * Inicia a aplicação gateway do WCOmmServer que gerencia conexões e roteamento
     */
    public void startWComm();
}
