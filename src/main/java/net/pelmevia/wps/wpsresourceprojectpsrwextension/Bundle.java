/*
 * Supplies localized texts for the download confirmation panel: each static method reads one fixed
 * key with NbBundle.getMessage, using Bundle.class to find the properties file of this package.
 */
package net.pelmevia.wps.wpsresourceprojectpsrwextension;

import org.openide.util.NbBundle;

/**
 * Esta classe "empacota" de forma organizada as variaveis retiradas do
 * arquivo .properties, responsavel pela internacionalizaçao.
 * 
 * Usando este padrao, nao eh necessario declarar os parametros passados no
 * metodo "getMessage" no instanciamento do atributo. Só indicar qual chave
 * do .properties a ser recuperado e tudo estará pronto para ser usado.
 * 
 */
class Bundle {
    /**
     * Each key is the method name with its underscore turned into a dot; a key absent from the
     * properties file fails only when the method is called.
     */
    static String ConfirmDownloadPanel_CANOPEN_CONFIGURATION() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.CANOPEN_CONFIGURATION");
    }
    static String ConfirmDownloadPanel_INITIALIZE_VARIABLES() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.INITIALIZE_VARIABLES");
    }
    static String ConfirmDownloadPanel_SOURCE_CODE_DOWNLOAD() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.SOURCE_CODE_DOWNLOAD");
    }
    static String ConfirmDownloadPanel_STOP_RUN_AUTO() {
        return NbBundle.getMessage(Bundle.class, "ConfirmDownloadPanel.STOP_RUN_AUTO");
    }
    /**
     * The private constructor keeps Bundle a static holder that is never instantiated.
     */
    private Bundle() {
    }
}
