/*
 * A screen file (.xse) of a resource's screeneditor folder. Its cookie set holds the open support
 * (the screen editor window) and, while it is modified, the save cookie that writes the editor
 * back into the model and marshals the model into the file. The node delegate is a ScreenDataNode,
 * whose lookup adds the screen's controller.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.ScreenOpenSupport;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * The extension registration maps .xse files to MIME_TYPE, and the data object registration makes
 * this class the loader for that type. The action references build the node's context menu in
 * order of position, and separatorAfter puts a separator after Screen Options and after Copy.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Screen_LOADER", mimeType = ScreenDataObject.MIME_TYPE, extension = {"xse"})
@DataObject.Registration(mimeType = ScreenDataObject.MIME_TYPE, displayName = "#LBL_Screen_LOADER", position = 310)
@ActionReferences({
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100),
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "net.pelmevia.wps.xmlscreeneditorfilesupport.project.action.ScreenOptionsAction"), position = 200, separatorAfter = 250),
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CutAction"), position = 300),
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CopyAction"), position = 400, separatorAfter = 450),
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 500),
    @ActionReference(path = "Loaders/" + ScreenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 600)
})
public class ScreenDataObject extends MultiDataObject {

    // Must be a compile-time constant, because the annotations above build their paths from it.
    public static final String MIME_TYPE = "text/x-wps-screen+xml";

    // Reachable only while the file is modified, because setModified adds it to the cookie set and
    // removes it again.
    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            // Asking for the node delegate creates it if needed, and the controller lives in that
            // node's lookup.
            AbstractScreenController controller = getNodeDelegate().getLookup().lookup(AbstractScreenController.class);
            // The editor's state goes into the model before marshalling, so the file gets the
            // current edits.
            controller.store();
            // Prepares ScreenDataNode.marshal, which the next lines use.
            ScreenDataNode.createJAXB();
            // The output stream replaces the file's content, and try-with-resources closes it even
            // when marshalling fails.
            try (OutputStream out = getPrimaryFile().getOutputStream()) {
                ScreenDataNode.marshal.marshal(controller.getModel(), out);
            } catch (JAXBException ex) {
                // save() may only throw IOException, so a JAXB failure is wrapped in one.
                throw new IOException(ex);
            }
            // Reached only after a successful write, so a failed save leaves the object modified
            // and its save cookie in place.
            setModified(false);
        }
    };

    public ScreenDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // Putting the open support into the cookie set makes OpenCookie and CloseCookie visible in
        // the lookup.
        getCookieSet().add(new ScreenOpenSupport(getPrimaryEntry()));
    }

    @Override
    protected Node createNodeDelegate() {
        // The node shares this object's lookup, so it sees the same cookies as they come and go.
        return new ScreenDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // Lookups over the cookie set follow each add and assign, so listeners such as the save
        // action see the save cookie appear and disappear.
        return getCookieSet().getLookup();
    }

    @Override
    public void setModified(boolean modified) {
        // super runs first, so the modified flag is already set when listeners react to the cookie
        // change.
        super.setModified(modified);
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            // Assigning no instances removes the save cookie.
            getCookieSet().assign(SaveCookie.class);
        }
    }
}
