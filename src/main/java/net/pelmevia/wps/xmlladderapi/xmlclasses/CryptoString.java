/*
 * Holds one process-wide jasypt encryptor, set by startEncryptor and cleared by finishEncryptor,
 * which the XML adapters use to encrypt strings on write and decrypt them on read. Values are only
 * transformed when marshalling or unmarshalling happens between those two calls. Outside them,
 * strings pass through unchanged.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import org.jasypt.encryption.pbe.PBEStringEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.PropertyValueEncryptionUtils;

public class CryptoString {

    /**
     * Shared static state; null means encryption is off.
     */
    public static PBEStringEncryptor encryptor = null;

    public static void startEncryptor(String password) {
        CryptoString.encryptor = new StandardPBEStringEncryptor();
        CryptoString.encryptor.setPassword(password);
    }

    public static void finishEncryptor() {
        CryptoString.encryptor = null;
    }

    /**
     * Decrypts values in encrypted form; other values and any value read
     * without an active encryptor are returned unchanged.
     */
    public static String unmarshal(String value) {
        if (value != null) {
            if (PropertyValueEncryptionUtils.isEncryptedValue(value)) {
                if (CryptoString.encryptor != null) {
                    try {
                        return PropertyValueEncryptionUtils.decrypt(value, CryptoString.encryptor);
                    } catch (Exception ex) {
                        // A value that fails to decrypt becomes an empty string instead of raising
                        // an error.
                        return "";
                    }
                }
            }
        }

        return value;
    }

    public static String marshal(String value) {
        if (value != null) {
            if (CryptoString.encryptor != null) {
                try {
                    // Empty strings are written unchanged even while encryption is active.
                    if (value.isEmpty()) {
                        return value;
                    } else {
                        return PropertyValueEncryptionUtils.encrypt(value, CryptoString.encryptor);
                    }
                } catch (Exception ex) {
                    // A failure during encryption also yields an empty string.
                    return "";
                }
            }
        }

        return value;
    }
}
