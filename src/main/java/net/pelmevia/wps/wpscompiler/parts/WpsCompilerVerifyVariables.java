/*
 * Names shared by the variable checks of the compilers.
 */
package net.pelmevia.wps.wpscompiler.parts;

public class WpsCompilerVerifyVariables {

    /**
     * Start of the name of the ladder items that call a program (CALL blocks).
     */
    public static final String FB_CALL_PREFIX = "CALL";
}
