/*
 * Fetches the localized loader labels for the Modbus TCP profile and device file types from this
 * package's resource bundle through NbBundle, using the method name as the key.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file;

import org.openide.util.NbBundle;

/**
 * Class is used to isolate localization.
 */
class Bundle {
    
    /**
     * @return Returns the message.
     */
    static String LBL_ModbusTcpProfile_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_ModbusTcpProfile_LOADER");
    }
    
    /**
     * @return Returns the message.
     */
    static String LBL_ModbusTcpDevice_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_ModbusTcpDevice_LOADER");
    }
    
    private Bundle() { }
    
}
