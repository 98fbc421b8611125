/*
 * A saved screen of a device dialog (*.fxdata): the values of its controls and its lines, as a
 * properties file. Its lookup holds the FXDialogUserDataSaveSupport that the window saves through.
 */
package net.pelmevia.wps.wpsfxdialogs.project;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_FXDialogUserData_LOADER", mimeType = FXDialogUserDataObject.MIME_TYPE, extension = "fxdata")
@DataObject.Registration(mimeType = FXDialogUserDataObject.MIME_TYPE, displayName = "#LBL_FXDialogUserData_LOADER",
        iconBase = "net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png", position = 300)
public class FXDialogUserDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-fxdata";

    public FXDialogUserDataObject(FileObject file, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(file, loader);
        getCookieSet().add(new FXDialogUserDataSaveSupport(this));
    }
}
