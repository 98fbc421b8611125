/*
 * A device dialog of a resource: one folder of the device catalogue's FXDialog folder, holding the
 * dialog's layout (<name>.fxml), its script (<name>.wasl) and an optional layout.css; the folder's
 * attributes are the dialog's settings. Opening it shows the FXDialogTopComponent of the dialog;
 * its children are the screens saved from it (<resource>/FXDialog/<name>*.fxdata), each opening the
 * dialog with its values. The window reads the files from disk, so a catalogue folder that is not on
 * disk is copied into the user directory's cache first.
 */
package net.pelmevia.wps.wpsfxdialogs.project;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Optional;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.wpsfxdialogs.FXDialogTopComponent;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.modules.Places;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

public class FXDialogNode extends AbstractNode {

    public static final String DATA_FOLDER = "FXDialog";
    public static final String DATA_EXTENSION = "fxdata";

    private final Resource resource;
    private final FileObject scriptFolder;

    public FXDialogNode(Resource resource, FileObject scriptFolder) {
        // The children are created asynchronously by a SavedScreens factory keyed by the folder's
        // name, and the lookup holds both the resource and the catalogue folder.
        super(Children.create(new SavedScreens(resource, scriptFolder.getName()), true), Lookups.fixed(resource, scriptFolder));
        this.resource = resource;
        this.scriptFolder = scriptFolder;
        // The node name is the folder name, and open uses it as the display name in the window
        // title.
        setName(scriptFolder.getName());
        setIconBaseWithExtension("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png");
    }

    @Override
    public Action getPreferredAction() {
        // The default action opens the dialog with no saved screen.
        return new AbstractAction(NbBundle.getMessage(FXDialogNode.class, "CTL_OpenFXDialog")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                open(null);
            }
        };
    }

    @Override
    public Action[] getActions(boolean context) {
        // The context menu holds only that same action.
        return new Action[]{getPreferredAction()};
    }

    /** @param fxDataFile a saved screen to show, or null */
    void open(FileObject fxDataFile) {
        try {
            // The script is made available on disk before anything else, since the window is given
            // this folder.
            FileObject script = scriptOnDisk();
            // Windows are looked up by the resource together with either the saved screen or the
            // script folder, so a saved screen and its plain dialog are kept apart; a window that
            // is found is only brought forward.
            Optional<FXDialogTopComponent> opened = FXDialogTopComponent.findInstance(resource, fxDataFile != null ? fxDataFile : script);
            FXDialogTopComponent window;
            if (opened.isPresent()) {
                window = opened.get();
            } else {
                // The window builds JavaFX controls at once: start the toolkit and keep it running.
                Platform.setImplicitExit(false);
                new JFXPanel();
                MapTranslation settings = new MapTranslation();
                for (Enumeration<String> names = scriptFolder.getAttributes(); names.hasMoreElements();) {
                    String name = names.nextElement();
                    // Each attribute of the catalogue folder is stored as a string, so a Boolean
                    // true becomes "true", which MapTranslation.getCfgBool reads back; an
                    // attribute whose value is null becomes "null".
                    settings.put(name, String.valueOf(scriptFolder.getAttribute(name)));
                }
                // createFolder makes the resource's FXDialog folder if it is missing, so the
                // window always has a folder to save screens into.
                window = new FXDialogTopComponent(this, script, FileUtil.createFolder(resource.getResourceFolder(), DATA_FOLDER),
                        fxDataFile, settings, resource);
                // A saved screen's name is added in brackets, e.g. "Tune (Tune_x)".
                window.setName(getDisplayName() + (fxDataFile != null ? " (" + fxDataFile.getName() + ")" : ""));
                window.propertyChange(null);
            }
            // Both found and new windows are opened and activated.
            window.open();
            window.requestActive();
        } catch (IOException ex) {
            // If copying or creating a folder fails, the error is only logged and no window opens.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * The folder is used as it is when it maps to a local file; otherwise it is copied into the
     * cache under the same path, so the same dialog always lands in the same place.
     */
    private FileObject scriptOnDisk() throws IOException {
        if (FileUtil.toFile(scriptFolder) != null) {
            return scriptFolder;
        }
        File cache = new File(Places.getCacheDirectory(), scriptFolder.getPath());
        FileObject copy = FileUtil.createFolder(cache);
        for (FileObject file : scriptFolder.getChildren()) {
            // Any existing copy is deleted first, because copyFile creates the target file and
            // fails if a file with that name is already there.
            FileObject old = copy.getFileObject(file.getNameExt());
            if (old != null) {
                old.delete();
            }
            FileUtil.copyFile(file, copy, file.getName(), file.getExt());
        }
        return copy;
    }

    /**
     * Detachable calls addNotify when the children are first needed and removeNotify when they are
     * released, so the listener is attached only while the children are in use.
     */
    private static final class SavedScreens extends ChildFactory.Detachable<DataObject> {

        private final Resource resource;
        private final String name;
        /**
         * Only creations and deletions recompute the keys; renames and content changes do not.
         */
        private final FileChangeAdapter listener = new FileChangeAdapter() {
            @Override
            public void fileDataCreated(FileEvent fe) {
                refresh(false);
            }

            @Override
            public void fileDeleted(FileEvent fe) {
                refresh(false);
            }
        };
        private File watched;

        SavedScreens(Resource resource, String name) {
            this.resource = resource;
            this.name = name;
        }

        @Override
        protected void addNotify() {
            // A screen saved on closing the window shows at once.
            watched = new File(FileUtil.toFile(resource.getResourceFolder()), DATA_FOLDER);
            // The watched path is kept so removeNotify can remove the same registration; listening
            // on a java.io.File path works even before the folder exists.
            FileUtil.addFileChangeListener(listener, watched);
        }

        @Override
        protected void removeNotify() {
            FileUtil.removeFileChangeListener(listener, watched);
        }

        @Override
        protected boolean createKeys(java.util.List<DataObject> keys) {
            // A resource with no FXDialog folder yet has no saved screens.
            FileObject folder = resource.getResourceFolder().getFileObject(DATA_FOLDER);
            if (folder != null) {
                for (DataObject saved : DataFolder.findFolder(folder).getChildren()) {
                    FileObject file = saved.getPrimaryFile();
                    // A screen of this dialog is named "<dialog>" or "<dialog>_<date>".
                    if (DATA_EXTENSION.equals(file.getExt()) && (file.getName().equals(name) || file.getName().startsWith(name + "_"))) {
                        keys.add(saved);
                    }
                }
            }
            // Returning true means the key list is complete after this one pass.
            return true;
        }

        @Override
        protected Node createNodeForKey(DataObject saved) {
            // A saved screen is shown as a leaf with no children.
            return new FilterNode(saved.getNodeDelegate(), FilterNode.Children.LEAF) {
                @Override
                public Action getPreferredAction() {
                    return new AbstractAction(NbBundle.getMessage(FXDialogNode.class, "CTL_OpenFXDialog")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            Node parent = getParentNode();
                            // The screen opens through its parent dialog node, with the screen's
                            // file; any other parent does nothing.
                            if (parent instanceof FXDialogNode dialog) {
                                dialog.open(saved.getPrimaryFile());
                            }
                        }
                    };
                }
            };
        }
    }
}
