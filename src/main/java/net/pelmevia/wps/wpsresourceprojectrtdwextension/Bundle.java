/*
 * Resolves localized texts for the confirm-download panel: each static accessor passes one fixed
 * key to NetBeans NbBundle.getMessage, which looks it up in the resource bundle tied to this
 * class's package.
 */
package net.pelmevia.wps.wpsresourceprojectrtdwextension;

class Bundle {

    static String ConfirmDownloadPanel_CANOPEN_CONFIGURATION() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.CANOPEN_CONFIGURATION");
    }

    static String ConfirmDownloadPanel_INITIALIZE_VARIABLES() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.INITIALIZE_VARIABLES");
    }

    static String ConfirmDownloadPanel_SOURCE_CODE_DOWNLOAD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.SOURCE_CODE_DOWNLOAD");
    }

    static String ConfirmDownloadPanel_STOP_RUN_AUTO() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.STOP_RUN_AUTO");
    }

    /**
     * Private, so the class serves only as a holder of static lookups and cannot be instantiated
     * from outside it.
     */
    private Bundle() {
    }

}
