/*
 * Supplies the project-tree node for a resource's STP folder and is registered as a
 * ResourceNodeProvider service. createNodes makes sure the STP subfolder exists and wraps its
 * DataFolder in FolderNode. FolderNode blocks copy, cut, delete and rename, and uses its own icons
 * and label. It accepts pastes and drops only when the transfer matches the STP extension, and
 * takes its context actions from a layer folder. Its SourceFilter children show only STP files,
 * and the NewFileProvider in its lookup offers the STP template for new files.
 */
package net.pelmevia.wps.stfilesupport.project;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider.class)
public final class StpNodeFactory implements ResourceNodeProvider {

    /**
     * Layer path whose registered instances become the folder node's context actions.
     */
    public static final String STP_ACTIONS_FOLDER = "Loaders/folder/STP/Actions";

    public StpNodeFactory() {
    }

    @Override
    public Node createNodes(Resource resource) {
        // Stays null when there is no properties folder or when creating the folder fails, so
        // callers can get null back.
        Node node = null;
        try {
            //Sem a pasta de propriedades do recurso, não há nó a ser criado
            if (resource.getResourcePropertiesFolder() == null) {
                return node;
            }
            // Creates the STP subfolder if it is missing, or returns the existing one, so the node
            // always wraps a real folder.
            FileObject stpFolder = FileUtil.createFolder(resource.getResourceFolder(), StEnum.STP.getFolder());
            node = new FolderNode(stpFolder);
        } catch (IOException ex) {
            // The failure is only logged, and the method falls through to return null.
            Exceptions.printStackTrace(ex);
        }
        return node;
    }

    private static final class FolderNode extends FilterNode {

        private FolderNode(FileObject stpFolder) throws DataObjectNotFoundException {
            this(DataFolder.findFolder(stpFolder));
        }

        private FolderNode(DataFolder df) {
            // Children pass through SourceFilter. The lookup holds the DataFolder and the template
            // provider, which is how new-file support finds what to offer for this folder.
            super(df.getNodeDelegate(), new StpNodeFactory.FolderNode.SourceFilter(df), Lookups.fixed(new Object[]{df, new StpNodeFactory.FolderNode.NewFileProvider(df)}));
            this.disableDelegation(32);
        }

        public boolean canCopy() {
            return false;
        }

        public boolean canCut() {
            return false;
        }

        public boolean canDestroy() {
            return false;
        }

        public boolean canRename() {
            return false;
        }

        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/stfilesupport/resources/icon_folder_st_16.png");
        }

        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/stfilesupport/resources/icon_folder_open_st_16.png");
        }

        public String getDisplayName() {
            return NbBundle.getBundle("net.pelmevia.wps.stfilesupport.project.Bundle").getString("LBL_STP_FOLDER");
        }

        @Override
        public PasteType[] getPasteTypes(Transferable t) {
            // Pastes whose content fails the STP extension check get an empty array, so no paste
            // option is offered.
            if (isTransferable(t)) {
                return super.getPasteTypes(t);
            }
            return new PasteType[0];
        }

        @Override
        public PasteType getDropType(Transferable t, int action, int index) {
            if (isTransferable(t)) {
                return super.getDropType(t, action, index);
            }
            // A null drop type rejects the drop.
            return null;
        }

        private boolean isTransferable(Transferable transferable) {
            return ConfigurationUtil.pasteExtensionFilter(transferable, StEnum.STP.getExtension());
        }

        @Override
        public Action[] getActions(boolean arg0) {
            // Everything registered under the actions folder is read in lookup order.
            Lookup lkp = Lookups.forPath(STP_ACTIONS_FOLDER);
            Collection<? extends Object> coll = lkp.lookupAll(Object.class);
            Action[] arr = new Action[coll.size()];
            int i = 0;
            for (Object o : coll) {
                // Entries that are not an Action become null slots, so the array length always
                // equals the number of registered instances and their positions are kept.
                if (o instanceof Action) {
                    arr[i] = (Action) o;
                } else {
                    arr[i] = null;
                }
                i++;
            }
            return arr;
        }

        private static final class SourceFilter extends FilterNode.Children {

            public SourceFilter(DataFolder df) {
                super(df.getNodeDelegate());
            }

            protected Node[] createNodes(Node key) {
                List<Node> result = new ArrayList<Node>();
                // Each child from the delegate is wrapped in a new FilterNode, and only wrappers
                // that pass accept are kept. A key can therefore yield zero nodes.
                for (Node n : super.createNodes(key)) {
                    Node newNode = new FilterNode(n);
                    if (accept(newNode)) {
                        result.add(newNode);
                    }
                }
                return result.toArray(new Node[result.size()]);
            }

            private boolean accept(Node node) {
                // The extension's first character is dropped before a case-insensitive comparison
                // with getExt(), which has no dot. With an extension written as ".stp", a file
                // "Main.STP" is accepted.
                return node.getLookup().lookup(FileObject.class).getExt().equalsIgnoreCase(StEnum.STP.getExtension().substring(1));
            }
        }

        private static final class NewFileProvider implements TemplateProvider {

            /**
             * The folder argument is not stored, so every instance behaves the same.
             */
            public NewFileProvider(DataFolder df) {
            }

            @Override
            public List<String[]> getTemplateFileSystemPath() {
                return Collections.singletonList(new String[]{"Templates/WPSFiles/StpTemplate.stp"}); //NOI18N
            }

            @Override
            public List<String> getTemplateDisplayName() {
                return Collections.singletonList(NbBundle.getBundle("net.pelmevia.wps.stfilesupport.file.Bundle").getString("LBL_STP_LOADER"));
            }

            @Override
            public TemplateProvider.VALIDATION_OPTION validationOption() {
                // The wizard is asked to validate only the file name.
                return TemplateProvider.VALIDATION_OPTION.FILENAME;
            }

            @Override
            public boolean hasAdditionalProperties() {
                return true;
            }

            @Override
            public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
                // No extra wizard panels are supplied, even though hasAdditionalProperties returns
                // true.
                return new ArrayList<>();
            }

            @Override
            public void putClientProperties(WizardDescriptor wizard) {
                //nada a ser feito              
            }

            @Override
            public void storeClientProperties(FileObject newFile, WizardDescriptor wizard) {
                //nada a ser feito              
            }

            @Override
            public boolean openComponentAfterWizard() {
                // The created file is opened once the wizard finishes.
                return true;
            }
        }
    }
}
