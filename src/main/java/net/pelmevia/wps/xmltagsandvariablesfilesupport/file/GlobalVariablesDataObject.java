/*
 * The "Global Variables.xtg" file of a resource's properties folder. Its lookup holds the
 * GlobalVariablesController that reads and saves the file; a SaveCookie is present while the
 * controller has unsaved changes.
 */
package net.pelmevia.wps.xmltagsandvariablesfilesupport.file;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.OpenCookie;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import java.io.IOException;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Xtg_LOADER", mimeType = GlobalVariablesDataObject.MIME_TYPE, extension = {"xtg"})
@DataObject.Registration(mimeType = GlobalVariablesDataObject.MIME_TYPE, displayName = "#LBL_Xtg_LOADER", position = 300)
@ActionReferences(@ActionReference(path = "Loaders/" + GlobalVariablesDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class GlobalVariablesDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-xtg+xml";

    /** Name of the file in the resource's properties folder. */
    public static final String FILE_NAME = "Global Variables.xtg";

    private final GlobalVariablesController controller;

    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            controller.save();
        }
    };

    public GlobalVariablesDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        controller = new GlobalVariablesController(this);
        getCookieSet().assign(GlobalVariablesController.class, controller);
        // Opening the file shows the Variables window, which takes the controller from the selection.
        getCookieSet().add((OpenCookie) () -> {
            TopComponent window = WindowManager.getDefault().findTopComponent("VariablesTopComponent");
            if (window != null) {
                window.open();
                window.requestActive();
            }
        });
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            getCookieSet().assign(SaveCookie.class);
        }
    }
}
