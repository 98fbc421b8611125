/*
 * Provides localized text for the confirm-download panel, with each static accessor fetching one
 * fixed key from the package's resource bundle through NbBundle.
 */
package net.pelmevia.wps.wpsresourceprojectthwextension;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Method names swap the key's dot for an underscore.
     */
    static String ConfirmDownloadPanel_INITIALIZE_VARIABLES() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.INITIALIZE_VARIABLES");
    }

    static String ConfirmDownloadPanel_CANOPEN_CONFIGURATION() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.CANOPEN_CONFIGURATION");
    }

    static String ConfirmDownloadPanel_SOURCE_CODE_DOWNLOAD() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.SOURCE_CODE_DOWNLOAD");
    }

    static String ConfirmDownloadPanel_STOP_RUN_AUTO() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.STOP_RUN_AUTO");
    }

    /**
     * Private so the class is never instantiated.
     */
    private Bundle() {
    }
}
