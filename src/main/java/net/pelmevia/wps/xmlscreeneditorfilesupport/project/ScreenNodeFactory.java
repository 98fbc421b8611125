/*
 * The "Screens" node of a resource: its screeneditor folder (made, with its Home screen, the first
 * time), showing the screen files. Its lookup holds the folder's ScreenSupport, and its New Screen
 * action creates a screen with the next free number and opens it. Declared in the device
 * catalogue's Nodes/GroupScreen folder of the devices with a display.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.project;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.ScreenSupport;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

/**
 * Gives the "Screens" node of a resource, or null when none can be made.
 */
public class ScreenNodeFactory implements ResourceNodeProvider {

    public static final String SCREEN_EDITOR_FOLDER = "screeneditor";

    @Override
    public Node createNodes(Resource resource) {
        // No node is given for a resource without a properties folder.
        if (resource.getResourcePropertiesFolder() == null) {
            return null;
        }
        try {
            // createFolder returns the folder if it already exists, so calling this again is
            // harmless.
            FileObject folder = FileUtil.createFolder(resource.getResourceFolder(), SCREEN_EDITOR_FOLDER);
            DataFolder dataFolder = DataFolder.findFolder(folder);
            ScreenSupport support = new ScreenSupport(dataFolder);
            // Home is written only when it is missing, so an existing Home keeps its content, and
            // createScreen gives it number 0.
            if (folder.getFileObject(ScreenSupport.HOME, ScreenSupport.EXTENSION) == null) {
                support.createScreen(ScreenSupport.HOME);
            }
            return new ScreensNode(dataFolder, support);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            // A failure to make the folder or the Home file leaves the resource without a Screens
            // node.
            return null;
        }
    }

    private static final class ScreensNode extends FilterNode {

        private final ScreenSupport support;

        ScreensNode(DataFolder folder, ScreenSupport support) {
            // The fixed lookup replaces the folder node's own lookup, so this node offers exactly
            // the folder and the ScreenSupport. The children come from the same folder node but
            // are filtered.
            super(folder.getNodeDelegate(), new ScreenFiles(folder.getNodeDelegate()), Lookups.fixed(folder, support));
            this.support = support;
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(ScreenNodeFactory.class, "LBL_Screens");
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_screen_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return getIcon(type);
        }

        /**
         * The group stands for the screeneditor folder, so copying, cutting, deleting and renaming
         * it are all refused.
         */
        @Override
        public boolean canCopy() {
            return false;
        }

        @Override
        public boolean canCut() {
            return false;
        }

        @Override
        public boolean canDestroy() {
            return false;
        }

        @Override
        public boolean canRename() {
            return false;
        }

        @Override
        public PropertySet[] getPropertySets() {
            // An empty array hides the folder's own properties.
            return new PropertySet[0];
        }

        @Override
        public Action[] getActions(boolean context) {
            // New Screen is the only action, in place of the folder's own actions.
            return new Action[]{new NewScreenAction(support)};
        }
    }

    /** The screen files of the folder. */
    private static final class ScreenFiles extends FilterNode.Children {

        ScreenFiles(Node folder) {
            super(folder);
        }

        @Override
        protected Node[] createNodes(Node key) {
            FileObject file = key.getLookup().lookup(FileObject.class);
            // Children without a FileObject, and files of any other extension, give no node. A
            // screen file gives a copy of its node.
            return file != null && ScreenSupport.EXTENSION.equals(file.getExt()) ? new Node[]{key.cloneNode()} : new Node[0];
        }
    }

    private static final class NewScreenAction extends AbstractAction {

        private final ScreenSupport support;

        NewScreenAction(ScreenSupport support) {
            super(NbBundle.getMessage(ScreenNodeFactory.class, "LBL_NewScreen"));
            this.support = support;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(
                    NbBundle.getMessage(ScreenNodeFactory.class, "LBL_ScreenName"), NbBundle.getMessage(ScreenNodeFactory.class, "LBL_NewScreen"));
            // Cancelling or closing the dialog creates nothing.
            if (DialogDisplayer.getDefault().notify(input) != NotifyDescriptor.OK_OPTION) {
                return;
            }
            // The name is trimmed before checking, so padding such as " Main " becomes the name
            // "Main".
            String name = input.getInputText().trim();
            // An invalid name is shown back in the error message, and no file is made.
            if (!VariableUtils.isValidFileName(name)) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(ScreenNodeFactory.class, "MSG_InvalidName", name), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }
            try {
                // createData throws an IOException when a file of that name already exists, and
                // its message is shown as an error below.
                FileObject file = support.createScreen(name);
                // The OpenCookie in the new data object's lookup opens the screen in its editor
                // window.
                OpenCookie open = DataObject.find(file).getLookup().lookup(OpenCookie.class);
                if (open != null) {
                    open.open();
                }
            } catch (IOException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE));
            }
        }
    }
}
