/*
 * Shows the log folder of a resource whose device keeps a log (its catalogue Nodes folder names
 * this provider). The folder node lists the resource's log files and offers the action that reads
 * the device's log into a new file; it carries its DataFolder, which that action takes from the
 * selection.
 */
package net.pelmevia.wps.xmllogsfilesupport.project;

import java.awt.Image;
import java.io.IOException;

import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsfilesupport.action.ReadLogFileAction;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

public final class LogNodeFactory implements ResourceNodeProvider {

    @Override
    public Node createNodes(Resource resource) {
        // A resource whose device offers no log controller gets no log folder node.
        if (resource.getLookup().lookup(AbstractLogController.class) == null) {
            return null;
        }
        try {
            // createFolder returns the logs folder when it exists and creates it otherwise, so the
            // first display of a resource makes the folder; if that fails, no node is shown.
            FileObject folder = FileUtil.createFolder(resource.getResourceFolder(), AbstractLogController.LOG_FOLDER);
            return new FolderNode(DataFolder.findFolder(folder));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private static final class FolderNode extends FilterNode {

        private FolderNode(DataFolder folder) {
            // Children are filtered copies of the folder's nodes, while the lookup holds only the
            // DataFolder, which is what ReadLogFileAction takes from the selection.
            super(folder.getNodeDelegate(), new FilterNode.Children(folder.getNodeDelegate()), Lookups.fixed(folder));
            // With display-name delegation off, the localized label set below stays on this node
            // instead of being read from or passed to the folder's own node.
            disableDelegation(DELEGATE_SET_DISPLAY_NAME | DELEGATE_GET_DISPLAY_NAME);
            setDisplayName(NbBundle.getMessage(LogNodeFactory.class, "LBL_LOG_FOLDER"));
        }

        /**
         * Copy, cut, delete and rename are refused so the folder keeps the name that createNodes
         * and readLogAction both look it up by.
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
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmllogsfilesupport/resources/log_folder_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return getIcon(type);
        }

        @Override
        public Action[] getActions(boolean context) {
            // The folder's own actions are replaced by this single read action, created anew on
            // each call.
            return new Action[]{new ReadLogFileAction(NbBundle.getMessage(LogNodeFactory.class, "LBL_READ_LOG"))};
        }
    }
}
