/*
 * A task file (.xtk, in the resource's "tasks" folder): the XML of one PouTask. Its lookup holds
 * the TaskController; Open shows the task editor, and a SaveCookie is present while the editor
 * holds changes. New task files are made from the template Templates/WPSFiles/TaskTemplate.xtk.
 */
package net.pelmevia.wps.xmltaskfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.xmltaskfilesupport.file.view.TaskEditorTopComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.OpenCookie;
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
 * Registers both cases of the extension under one MIME type, with the loader, icon and node
 * actions bound to it. Each instance builds one TaskController and puts it and an OpenCookie in
 * its cookie set, whose lookup the node shares. The SaveCookie comes and goes with setModified, so
 * Save is offered exactly while the object is marked modified.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Task_LOADER", mimeType = TaskDataObject.MIME_TYPE, extension = {"xtk", "XTK"})
@DataObject.Registration(mimeType = TaskDataObject.MIME_TYPE, displayName = "#LBL_Task_LOADER",
        iconBase = "net/pelmevia/wps/xmltaskfilesupport/resources/icon_task_16.png", position = 310)
@ActionReferences({
    @ActionReference(path = "Loaders/" + TaskDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100),
    @ActionReference(path = "Loaders/" + TaskDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 200, separatorBefore = 150),
    @ActionReference(path = "Loaders/" + TaskDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 300)
})
public class TaskDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-task+xml";

    public static final String EXTENSION = "xtk";

    private final TaskController controller;

    // Save runs storeEdited; when the check refuses the edited task, its message is shown as a
    // warning and the object stays modified, keeping this cookie so the user can correct and save
    // again.
    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            String message = controller.storeEdited();
            if (message != null) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message, NotifyDescriptor.WARNING_MESSAGE));
            }
        }

        @Override
        public String toString() {
            return getPrimaryFile().getNameExt();
        }
    };

    public TaskDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // Built after super so getPrimaryFile is ready; assign keeps a single TaskController in
        // the cookie set.
        controller = new TaskController(this);
        getCookieSet().assign(TaskController.class, controller);
        // Goes through TaskEditorTopComponent.open, which brings an already open window for this
        // file to front.
        getCookieSet().add((OpenCookie) () -> TaskEditorTopComponent.open(this));
    }

    public TaskController getController() {
        return controller;
    }

    @Override
    protected Node createNodeDelegate() {
        return new TaskDataNode(this, getLookup());
    }

    @Override
    protected int associateLookup() {
        // Declares that this object's lookup is the one handed to the node in createNodeDelegate.
        return 1;
    }

    // Both the controller's store and discard and the editor reach here; true assigns the
    // SaveCookie, false assigns none, which removes it.
    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            getCookieSet().assign(SaveCookie.class);
        }
    }

    @Override
    public Lookup getLookup() {
        // The cookie set's lookup, so the controller, OpenCookie and SaveCookie are found as soon
        // as they are assigned.
        return getCookieSet().getLookup();
    }
}
