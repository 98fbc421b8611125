/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): the gateway refused a
 * request of its own protocol, such as subscribing a client.
 */
package net.pelmevia.wcomm.modbus;

public class NegativeConfirmationException extends Exception {

    public NegativeConfirmationException(String message) {
        super(message);
    }
}
