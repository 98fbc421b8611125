/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): a Modbus response that does
 * not belong to the request (another transaction, function or length).
 */
package net.pelmevia.wcomm.modbus.exception;

public class ModbusUnexpectedResponseException extends Exception {

    public ModbusUnexpectedResponseException(String message) {
        super(message);
    }
}
