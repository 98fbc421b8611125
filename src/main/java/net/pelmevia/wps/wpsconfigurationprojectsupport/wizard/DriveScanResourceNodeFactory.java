/*
 * Contributes an extra tree node for a resource, but only when a file named DriveScan exists in
 * the resource's properties folder. The node wraps that file's data object as a leaf, takes its
 * actions from the CloudService actions folder, carries a wizard action and the file in its
 * lookup, and cannot be copied, cut, deleted or renamed.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Image;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceNodeProvider.class)
public class DriveScanResourceNodeFactory implements ResourceNodeProvider {

    @Override
    public Node createNodes(Resource resource) {
        try {
            // Existence is checked in the properties folder before anything else. A missing
            // DriveScan file returns null, so no node is added.
            FileObject resourceFolder = resource.getResourcePropertiesFolder();
            if (resourceFolder.getFileObject("DriveScan") == null) {
                return null;
            }
            // The file already exists at this point, so createData returns that same file object
            // instead of making a new one.
            FileObject driveScanFile = FileUtil.createData(resourceFolder, "DriveScan");
            return new DriveScanNode(driveScanFile);
        } catch (DataObjectNotFoundException ex) {
            // Lookup or IO failures are logged and fall through to null, so the resource simply
            // shows no DriveScan node.
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    private static final class DriveScanNode extends FilterNode {

        private DriveScanNode(FileObject file) throws DataObjectNotFoundException {
            
            // Delegates to the file's own node, with no children. The lookup holds a
            // CloudServiceWizardAction instance and the file, which actions can query from the
            // selected node.
            super(DataObject.find(file).getNodeDelegate(), FilterNode.Children.LEAF,
                    Lookups.fixed(new Object[]{new CloudServiceWizardAction(),file}));
        }

        @Override
        public Action getPreferredAction() {
            return super.getPreferredAction();
        }

        @Override
        public Action[] getActions(boolean context) {
            // The context menu comes only from actions registered under this folder, replacing the
            // delegate node's actions; an empty folder gives an empty menu.
            List<? extends Action> actions = Utilities.actionsForPath("Loaders/text/CloudService/Actions");
            return actions.toArray(new Action[actions.size()]);
        }
       
        /**
         * The four can* overrides all return false, so the node cannot be copied, cut, deleted or
         * renamed.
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
        public Image getIcon(int arg0) {
            // The same icon is returned for every requested type; the display name comes from this
            // factory's bundle.
            return ImageUtilities.loadImage("net/pelmevia/wps/wpsdatacollector/resources/cloud_16.png");
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(DriveScanResourceNodeFactory.class, "DriveScanResourceNodeFactory.DriveScan");
        }
    }
}
