/*
 * An ST program or user function block compiled into intermediate code: the code, the stack depth
 * it needs and the variables its statements use.
 */
package net.pelmevia.wps.stapi;

import java.util.Set;

public interface StICodeProvider {

    String getICode() throws StException;

    int getStackSize() throws StException;

    Set<String> getUsedVariables() throws StException;
}
