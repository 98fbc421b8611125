/*
 * A log file (.log) of a resource. Its node carries the log controller of the resource's device,
 * bound to this file; opening it shows the log window. A SaveCookie is present while entries read
 * from the device are not yet saved, and saves them through that controller.
 */
package net.pelmevia.wps.xmllogsfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsfilesupport.file.support.LogOpenSupport;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * The .log and .LOG extensions resolve to MIME_TYPE, and the action references fill the node's
 * menu under Loaders/<type>/Actions in position order: Open, Cut, Copy, Delete, Rename and
 * Properties, with separators after Open, Copy and Rename.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Log_LOADER", mimeType = LogDataObject.MIME_TYPE, extension = {"log", "LOG"}, position = 150)
@DataObject.Registration(mimeType = LogDataObject.MIME_TYPE, iconBase = "net/pelmevia/wps/xmllogsfilesupport/resources/log_icon_16.png", displayName = "#LBL_Log_LOADER", position = 300)
@ActionReferences({
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100, separatorAfter = 200),
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CutAction"), position = 300),
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CopyAction"), position = 400, separatorAfter = 500),
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 600),
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 700, separatorAfter = 800),
    @ActionReference(path = "Loaders/" + LogDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.PropertiesAction"), position = 900)
})
public class LogDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/log-xml";

    // There is one cookie instance per data object; setModified puts it into the cookie set and
    // takes it out again, so Save is offered only while read entries are unsaved.
    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            ((LogDataNode) getNodeDelegate()).getController().save();
            // Clearing the flag also withdraws this cookie; if the controller's save throws, both
            // the flag and the cookie remain.
            setModified(false);
        }
    };

    public LogDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // The open support goes into the cookie set, which backs getLookup (see associateLookup),
        // so both kinds of node created below carry it.
        getCookieSet().add(new LogOpenSupport(getPrimaryEntry()));
    }

    /**
     * A log file outside a resource whose device has a log controller gets a plain node.
     */
    @Override
    protected Node createNodeDelegate() {
        // fileOwnerQuery gives null for a file that no resource owns, which leads to the plain
        // node.
        Resource resource = Resource.fileOwnerQuery(getPrimaryFile());
        if (resource == null || resource.getLookup().lookup(AbstractLogController.class) == null) {
            return new DataNode(this, Children.LEAF, getLookup());
        }
        // Only here does the node delegate become a LogDataNode, whose controller the save cookie
        // calls.
        return new LogDataNode(this, getLookup());
    }

    @Override
    protected int associateLookup() {
        // Returning 1 makes the data object's lookup follow its cookie set, so cookies assigned
        // later, such as the save cookie, appear in the lookup too.
        return 1;
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        // assign with the cookie replaces any SaveCookie in the set, and assign with no instance
        // removes it.
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            getCookieSet().assign(SaveCookie.class);
        }
    }
}
