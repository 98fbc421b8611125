/*
 * Saves the values of a device dialog's screen into its .fxdata file (a properties file).
 * fireChange hands over the values and marks the file modified; save writes them.
 */
package net.pelmevia.wps.wpsfxdialogs.project;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.openide.cookies.SaveCookie;

public class FXDialogUserDataSaveSupport implements SaveCookie {

    private final FXDialogUserDataObject dataObject;
    private Properties properties;

    public FXDialogUserDataSaveSupport(FXDialogUserDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public void fireChange(Properties properties) {
        this.properties = properties;
        dataObject.setModified(true);
    }

    @Override
    public void save() throws IOException {
        if (properties != null) {
            try (OutputStream out = dataObject.getPrimaryFile().getOutputStream()) {
                properties.store(out, null);
            }
        }
        dataObject.setModified(false);
    }
}
