/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): the device answered a
 * Modbus request with an exception response; the exception code tells why.
 */
package net.pelmevia.wcomm.modbus.exception;

public class ModbusExceptionResponseException extends Exception {

    private final int exceptionCode;

    public ModbusExceptionResponseException(int function, int exceptionCode) {
        super("Modbus exception " + exceptionCode + " to function " + function);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
