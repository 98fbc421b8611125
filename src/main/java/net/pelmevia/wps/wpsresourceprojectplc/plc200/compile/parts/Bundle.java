/*
 * Formats the localized memory-area compile message from the area size, the occupied bytes and a
 * third occupancy value; the class cannot be instantiated.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts;

import org.openide.util.NbBundle;

class Bundle
{

    static String LBL_MEMORYAREACOMPILESUCESSFULL(Object area_size_in_bytes, Object area_occupied_in_bytes, Object area_occupied_in_)
    {
        return NbBundle.getMessage(Bundle.class, "LBL_MEMORYAREACOMPILESUCESSFULL", area_size_in_bytes, area_occupied_in_bytes, area_occupied_in_);
    }

    private Bundle()
    {
    }
}
