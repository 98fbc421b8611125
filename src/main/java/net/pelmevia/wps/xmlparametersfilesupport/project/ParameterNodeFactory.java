/*
 * The "Parameters" node of a resource whose device has parameter definitions: it shows the
 * resource's parameter files (.xpr of its properties folder) and offers the new parameter file
 * wizard.
 */
package net.pelmevia.wps.xmlparametersfilesupport.project;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * These keys generate the Bundle methods used for the node's name, its only action and the
 * wizard's title.
 */
@NbBundle.Messages({
    "LBL_ParametersFolder=Parameters",
    "CTL_NewParameterFile=New Parameter File...",
    "LBL_NewParameterFileWizard=New Parameter File"
})
@ServiceProvider(service = ResourceNodeProvider.class)
public final class ParameterNodeFactory implements ResourceNodeProvider {

    @Override
    public Node createNodes(Resource resource) {
        ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);
        // A null result means no Parameters node. This happens when the resource has no properties
        // folder, no ResourceDevice in its lookup, or a device without a parameter file. device is
        // null-checked before getParameterFile is called.
        if (resource.getResourcePropertiesFolder() == null || device == null || device.getParameterFile() == null) {
            return null;
        }
        // The node wraps the properties folder itself, so it shows the live contents of that
        // folder.
        return new FolderNode(resource, DataFolder.findFolder(resource.getResourcePropertiesFolder()));
    }

    private static final class FolderNode extends FilterNode {

        private final Resource resource;

        FolderNode(Resource resource, DataFolder folder) {
            // Both the node and its children wrap the same folder delegate. ParameterChildren
            // decides which of the folder's entries appear.
            super(folder.getNodeDelegate(), new ParameterChildren(folder.getNodeDelegate()));
            this.resource = resource;
            // Without these flags the folder's own name and menu would show through. With them,
            // the name set here and getActions below take effect.
            disableDelegation(DELEGATE_GET_DISPLAY_NAME | DELEGATE_SET_DISPLAY_NAME | DELEGATE_GET_ACTIONS);
            setDisplayName(Bundle.LBL_ParametersFolder());
        }

        @Override
        public String getDisplayName() {
            // This returns the fixed label no matter what the folder is called.
            return Bundle.LBL_ParametersFolder();
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlparametersfilesupport/resources/icon_folder_parameter_root_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            // The open folder uses the same icon as the closed one.
            return getIcon(type);
        }

        @Override
        public boolean canCopy() {
            // Copy, cut, delete and rename are all refused, so the properties folder cannot be
            // moved or removed through this node.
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
        public Action[] getActions(boolean context) {
            // This is the node's only action, because delegation of actions to the folder was
            // disabled.
            return new Action[]{new AbstractAction(Bundle.CTL_NewParameterFile()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    newFile(resource);
                }
            }};
        }
    }

    /** Runs the new parameter file wizard for the resource and opens the file made. */
    static void newFile(Resource resource) {
        // A new iterator is made for each run, so its panel index starts at the first step.
        NewParameterWizardIterator iterator = new NewParameterWizardIterator(resource);
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        // With the format "{0}", the title shows the text set below and nothing else.
        wizard.setTitleFormat(new java.text.MessageFormat("{0}"));
        wizard.setTitle(Bundle.LBL_NewParameterFileWizard());
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wizard);
        dialog.setVisible(true);
        dialog.toFront();
        // Only Finish opens anything. Cancel or closing the dialog leaves no file and opens
        // nothing.
        if (wizard.getValue() == WizardDescriptor.FINISH_OPTION) {
            for (Object o : wizard.getInstantiatedObjects()) {
                // Instantiated objects that cannot be opened are skipped.
                OpenCookie open = ((DataObject) o).getLookup().lookup(OpenCookie.class);
                if (open != null) {
                    open.open();
                }
            }
        }
    }

    /** The parameter files of the folder. */
    private static final class ParameterChildren extends FilterNode.Children {

        ParameterChildren(Node folder) {
            super(folder);
        }

        @Override
        protected Node[] createNodes(Node key) {
            DataObject dataObject = key.getLookup().lookup(DataObject.class);
            // Only entries whose primary file has the xpr extension in any case, such as
            // Motor.XPR, get a node. Subfolders and ConfigUserParameters, which has no extension,
            // stay hidden.
            if (dataObject != null && NewParameterWizardIterator.EXTENSION.equalsIgnoreCase(dataObject.getPrimaryFile().getExt())) {
                // Each file is wrapped in a plain FilterNode, so it keeps the file node's own
                // name, icon and actions.
                return new Node[]{new FilterNode(key)};
            }
            // An empty array hides the entry.
            return new Node[0];
        }
    }
}
