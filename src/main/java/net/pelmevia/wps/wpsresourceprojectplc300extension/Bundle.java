/*
 * Localized texts of the PLC300 compilers (Bundle.properties of this package).
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import org.openide.util.NbBundle;

/**
 * Localized bundle accessor helper.
 */
class Bundle {

    /**
     * Each accessor looks its key up in this package's Bundle.properties through NbBundle and
     * returns the text without format arguments, so a key renamed in the properties file must be
     * renamed here as well.
     */
    static String Compiler_PLC300_430_LBL_CANBUSCOMPILEINIT() {
        return NbBundle.getMessage(Bundle.class, "Compiler_PLC300_430.LBL_CANBUSCOMPILEINIT");
    }

    static String Compiler_PLC300_430_LBL_NOCANBUSFILE() {
        return NbBundle.getMessage(Bundle.class, "Compiler_PLC300_430.LBL_NOCANBUSFILE");
    }

    static String Compiler_PLC300_430_LBL_CANBUSDISABLE() {
        return NbBundle.getMessage(Bundle.class, "Compiler_PLC300_430.LBL_CANBUSDISABLE");
    }

    static String Compiler_PLC300_430_LBL_INVALIDCOBID() {
        return NbBundle.getMessage(Bundle.class, "Compiler_PLC300_430.LBL_INVALIDCOBID");
    }

    /**
     * Holds only static accessors, so no instance is ever made.
     */
    private Bundle() {
    }
}
