/*
 * Exposes the memory-area success message as a typed method whose three arguments fill the
 * localized message's placeholders in order.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import org.openide.util.NbBundle;

/**
 * Localized bundle accessor helper.
 */
class Bundle {

    //<editor-fold defaultstate="collapsed" desc=" Bundle Keys ">
    /**
     * @return the localized string.
     */
    static String LBL_MEMORYAREACOMPILESUCESSFULL(Object area_size_in_bytes, Object area_occupied_in_bytes, Object area_occupied_in_) {
        return NbBundle.getMessage(
            Bundle.class, "LBL_MEMORYAREACOMPILESUCESSFULL", area_size_in_bytes, area_occupied_in_bytes, area_occupied_in_
        );
    }
    //</editor-fold>

    private Bundle() {
    }
}
