/*
 * Reads ladder type names through Adapter1's CryptoString handling and then renames legacy names.
 * Writing passes values straight to Adapter1 without renaming them.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

public class AdapterStrLadderType extends Adapter1 {

    /**
     * Maps the old "2" suffixed ladder type names to their "_V2" names.
     */
    public String unmarshal(String v) {
        String value = super.unmarshal(v);

        // The renaming runs after decryption, so the cases compare plain names. Names not listed
        // in the cases come back exactly as decrypted.
        switch (value) {
            case "FB_TON2":
                value = "FB_TON_V2";
                break;
            case "FB_TOF2":
                value = "FB_TOF_V2";
                break;
            case "FB_TP2":
                value = "FB_TP_V2";
                break;
            case "FB_SETSCREEN2":
                value = "FB_SETSCREEN_V2";
                break;
            case "FB_MB_ReadBinary2":
                value = "FB_MB_ReadBinary_V2";
                break;
            case "FB_MB_ReadRegister2":
                value = "FB_MB_ReadRegister_V2";
                break;
            case "FB_MB_WriteBinary2":
                value = "FB_MB_WriteBinary_V2";
                break;
            case "FB_MB_WriteRegister2":
                value = "FB_MB_WriteRegister_V2";
                break;
            case "FB_MBTCP_ReadBinary2":
                value = "FB_MBTCP_ReadBinary_V2";
                break;
            case "FB_MBTCP_ReadRegister2":
                value = "FB_MBTCP_ReadRegister_V2";
                break;
            case "FB_MBTCP_WriteBinary2":
                value = "FB_MBTCP_WriteBinary_V2";
                break;
            case "FB_MBTCP_WriteRegister2":
                value = "FB_MBTCP_WriteRegister_V2";
                break;
        }
        return value;
    }

    /**
     * No reverse mapping is done, so a file that has been read is saved with the _V2 names.
     */
    public String marshal(String v) {
        return super.marshal(v);
    }
}
