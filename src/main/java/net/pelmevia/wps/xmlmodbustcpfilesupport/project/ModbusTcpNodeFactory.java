/*
 * Builds the explorer node tree for a project resource's Modbus TCP area: a root folder node,
 * fixed profiles and devices subfolders, one node per client folder under devices, and the device
 * files inside each client folder. createNodes creates or reuses a "modbustcp" folder and wraps it
 * in ModbusTcpNode, whose children constructor makes sure both subfolders exist and whose
 * createNodes maps them to the profile and device wrappers. Every wrapper is a FilterNode over the
 * real folder node that blocks copy, cut, delete and rename, hides properties, and lets paste and
 * drop through only when ConfigurationUtil accepts the transfer for ".xmt". The wrappers put
 * provider objects in their lookups, which supply templates, wizard panels, and clean and download
 * handling tied to the owning resource's "modbusTcp.bin" work file.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.project;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.CleanProvider;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.FolderTemplateProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlmodbustcpapi.ModbusTcpClientProvider;
import net.pelmevia.wps.xmlmodbustcpapi.ModbusTcpClientsProvider;
import net.pelmevia.wps.xmlmodbustcpapi.ModbusTcpProvider;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpDeviceDataNode;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpProfileDataNode;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.device.ModbusTcpClientController;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.profile.ModbusTcpProfilePanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.Lookups;

/**
 * Entry point that the resource tree calls to get the Modbus TCP node for one resource.
 */
public class ModbusTcpNodeFactory implements ResourceNodeProvider {

    /**
     * Layer folder whose registered instances make up the context menu of the root, profiles and
     * client nodes; the devices node reads its own folder instead.
     */
    public final static String ACTIONS_FOLDER = "Loaders/folder/ModbusTcp/Actions";

    @Override
    public Node createNodes(Resource key) {
        // Null is returned both when the resource has no properties folder and when folder
        // creation fails, so callers must handle a null node.
        Node result = null;
        try {
            if (key.getResourcePropertiesFolder() != null) {
                FileObject folder;
                // FileUtil.createFolder returns the folder if it already exists, so repeated calls
                // reuse the same "modbustcp" folder rather than failing.
                folder = FileUtil.createFolder(key.getResourceFolder(), "modbustcp");
                result = new ModbusTcpNode(folder);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Collects the client providers of every other file in key's folder; with siblings a, b and
     * key c, only the lookups of a and b are checked, and files without a provider are left out.
     */
    public static Collection<? extends ModbusTcpClientProvider> findModbusTcpControllers(FileObject key) {
        return lookupModbusTcpFolder(key, ModbusTcpClientProvider.class);
    }

    /**
     * Generic sibling scan behind findModbusTcpControllers; key must have a parent folder, since
     * the loop starts from key.getParent().
     */
    private static <T> Collection<? extends T> lookupModbusTcpFolder(FileObject key, Class<T> clazz) {
        Collection<T> list = new ArrayList();
        for (FileObject f : key.getParent().getChildren()) {
            // Skipping key itself keeps a file from finding its own provider among the results.
            if (!key.equals(f)) {
                try {
                    DataObject d = DataObject.find(f);
                    T lookup = d.getNodeDelegate().getLookup().lookup(clazz);
                    if (lookup != null) {
                        list.add(lookup);
                    }
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return list;
    }

    /**
     * Root node of the Modbus TCP area, wrapping the "modbustcp" DataFolder's node delegate.
     */
    private static final class ModbusTcpNode extends FilterNode {

        private ModbusTcpNode(FileObject folder) throws DataObjectNotFoundException, IOException {
            // DataFolder.findFolder resolves the folder's DataFolder, which the second constructor
            // needs for both the delegate node and the lookup.
            this(DataFolder.findFolder(folder));
        }

        private ModbusTcpNode(DataFolder dataFolder) {
            // Passing a fixed lookup makes this node expose only the DataFolder and the
            // ModbusTcpImp provider, not the lookup of the wrapped folder node.
            super(dataFolder.getNodeDelegate(), new ModbusTcpNodeChildren(dataFolder.getNodeDelegate()),
                    Lookups.fixed(dataFolder, new ModbusTcpImp(dataFolder)));
        }

        /**
         * Copy, cut, destroy and rename all return false so this structural folder cannot be
         * moved, deleted or renamed from the explorer.
         */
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

        @Override
        public PropertySet[] getPropertySets() {
            // An empty array hides the wrapped folder's property sheet.
            return new PropertySet[0];
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(ModbusTcpNodeFactory.class, "LBL_MODBUS_TCP");
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_modbus_tcp_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_open_modbus_tcp_16.png");
        }

        @Override
        public PasteType[] getPasteTypes(Transferable transferable) {
            // Paste is offered only when the transfer passes the ".xmt" filter; then the wrapped
            // folder's own paste types are used, otherwise none are offered.
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? new PasteType[0] : super.getPasteTypes(transferable);
        }

        @Override
        public PasteType getDropType(Transferable transferable, int action, int index) {
            // Drop follows the same ".xmt" rule as paste; null rejects the drop.
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? null : super.getDropType(transferable, action, index);
        }

        @Override
        public Action[] getActions(boolean action) {
            // Menu entries come from ACTIONS_FOLDER in registration order; the boolean argument is
            // not used.
            Lookup lkp = Lookups.forPath(ACTIONS_FOLDER);
            Collection<? extends Object> actions = lkp.lookupAll(Object.class);
            List<Action> result = new ArrayList<>(actions.size());

            for (Object o : actions) {
                if (o instanceof Action) {
                    result.add((Action) o);
                } else {
                    // A non-Action instance such as a separator becomes a null entry, which the
                    // platform draws as a separator; for example [A, separator, B] yields [A,
                    // null, B].
                    result.add(null);
                }
            }
            return result.toArray(new Action[result.size()]);
        }

        /**
         * ModbusTcpProvider placed in the root node's lookup; it holds the DataFolder it was built
         * with.
         */
        private static final class ModbusTcpImp implements ModbusTcpProvider {

            private DataFolder dataFolder;

            private ModbusTcpImp(DataFolder dataFolder) {
                this.dataFolder = dataFolder;
            }

            private Resource getResource() {
                return Resource.fileOwnerQuery(dataFolder.getPrimaryFile());
            }

            @Override
            public ModbusTcpClientsProvider getClientsProvider() {
                return null;
            }
        }

        /**
         * Children of the root node; they own the layout of the "modbustcp" folder.
         */
        private static final class ModbusTcpNodeChildren extends FilterNode.Children {

            public ModbusTcpNodeChildren(Node node) {
                super(node);
                // The wrapped folder node publishes its FileObject in its lookup, which is where
                // the two subfolders are created.
                FileObject folder = node.getLookup().lookup(FileObject.class);
                try {
                    // Creating "devices" and "profiles" here, before any child keys are computed,
                    // means createNodes always finds both; a failure is only logged, and the
                    // missing folder then shows no node.
                    FileUtil.createFolder(folder, "devices");
                    FileUtil.createFolder(folder, "profiles");
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

            @Override
            protected Node[] createNodes(Node key) {
                // Children are matched by exact name: "profiles" and "devices" get their wrappers,
                // and any other file or folder yields an empty array and stays hidden.
                Node[] createNodes = {};
                if (key.getName().equals("profiles")) {
                    createNodes = new Node[]{new ModbusTcpProfileNode(key)};
                } else if (key.getName().equals("devices")) {
                    createNodes = new Node[]{new ModbusTcpDeviceNode(key)};
                }
                return createNodes;
            }
        }
    }

    /**
     * Node for the "profiles" subfolder, showing every entry of that folder unfiltered through a
     * plain FilterNode.Children.
     */
    private static final class ModbusTcpProfileNode extends FilterNode {

        private ModbusTcpProfileNode(Node node) {
            // The DataFolder is read from the child node's lookup; the node is expected to stand
            // for a folder.
            this(node, node.getLookup().lookup(DataFolder.class));
        }

        private ModbusTcpProfileNode(Node node, DataFolder folder) {
            // The lookup holds the original node, its folder and the template, clean and download
            // provider used when profiles are created.
            super(node, new FilterNode.Children(node), Lookups.fixed(node, folder, new ModbusTcpImpl(folder)));
            // With short-description delegation off, the tooltip comes from this node's own
            // implementation instead of the wrapped folder node's.
            disableDelegation(DELEGATE_GET_SHORT_DESCRIPTION);
        }

        /**
         * Copy, cut, destroy and rename are all refused so the fixed subfolder stays in place.
         */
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

        @Override
        public PropertySet[] getPropertySets() {
            return new PropertySet[0];
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(ModbusTcpNodeFactory.class, "LBL_MODBUS_TCP_PROFILES");
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_modbus_tcp_profiles_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_open_modbus_tcp_profiles_16.png");
        }

        @Override
        public PasteType[] getPasteTypes(Transferable transferable) {
            // Same ".xmt" paste filter as the root node, falling back to the wrapped folder's
            // paste types.
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? new PasteType[0] : super.getPasteTypes(transferable);
        }

        @Override
        public PasteType getDropType(Transferable transferable, int action, int index) {
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? null : super.getDropType(transferable, action, index);
        }

        @Override
        public Action[] getActions(boolean action) {
            // Builds the same menu as the root node from ACTIONS_FOLDER, writing into a presized
            // array; non-Action entries become null separators at the same index.
            Lookup lkp = Lookups.forPath(ACTIONS_FOLDER);
            Collection<? extends Object> actions = lkp.lookupAll(Object.class);
            Action[] result = new Action[actions.size()];
            int i = 0;
            for (Object o : actions) {
                if (o instanceof Action) {
                    result[i] = (Action) o;
                } else {
                    result[i] = null;
                }
                i++;
            }
            return result;
        }

        /**
         * Provider for new profile files: it names the profile template, supplies the wizard panel
         * and default wizard values, and cleans or downloads the shared "modbusTcp.bin".
         */
        static private final class ModbusTcpImpl implements TemplateProvider, CleanProvider, DownloadProvider {

            private final DataFolder folder;
            private Set<Integer> passwordRange;

            public ModbusTcpImpl(DataFolder folder) {
                this.folder = folder;
            }

            @Override
            public List<String[]> getTemplateFileSystemPath() {
                // One template path, matching the single display name returned by
                // getTemplateDisplayName.
                return List.<String[]>of(new String[]{"Templates/WPSFiles/ModbusTcpProfileTemplate.xmt"});
            }

            @Override
            public List<String> getTemplateDisplayName() {
                // The display name comes from the file package's resource bundle rather than this
                // package's.
                return List.of(NbBundle.getBundle("net.pelmevia.wps.xmlmodbustcpfilesupport.file.Bundle").getString("LBL_ModbusTcpProfile_LOADER"));
            }

            @Override
            public VALIDATION_OPTION validationOption() {
                return VALIDATION_OPTION.FILENAME;
            }

            @Override
            public boolean canClean() {
                return getBinFile() != null;

            }

            @Override
            public void clean() {
                try {
                    // getBinFile returns null when the file is absent, so clean relies on canClean
                    // having returned true first; a delete error is logged to both the platform
                    // and Log.
                    getBinFile().delete();
                    Log.info("modbusTcp.bin deleted");
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    Log.error(ex);
                }
            }

            @Override
            public boolean canDownload() {
                // Download needs two things: the resource properties must pass verifyKeys for
                // COMPILE on the SCREEN key, and the bin file must exist.
                return getResource().getLookup().lookup(ResourceProperties.class).verifyKeys(ResourceProperties.STATUS.COMPILE,
                        ResourceProperties.KEY.SCREEN) && getBinFile() != null;
            }

            @Override
            public void download() {
                // Starting a download sets SCREEN to COMPILE; downloadResult moves it to DOWNLOAD
                // only on success, and a failure leaves the value set here.
                getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.COMPILE);

            }

            @Override

            public void downloadResult(boolean success) {
                if (success) {
                    getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.DOWNLOAD);
                }
            }

            @Override
            public int getAddress() {
                return -1;
            }

            @Override
            public byte getSection() {
                return -1;
            }

            @Override
            public short getPouCallIndex() {
                return -1;
            }

            private FileObject getFileObject() {
                return folder.getPrimaryFile();
            }

            @Override
            public FileObject getBinFile() {
                Resource resource = Resource.fileOwnerQuery(getFileObject());
                return resource.getResourceWorkFolder().getFileObject("modbusTcp.bin");
            }

            @Override
            public Resource getResource() {
                return Resource.fileOwnerQuery(getFileObject());
            }

            @Override
            public boolean hasAdditionalProperties() {
                return true;
            }

            @Override
            public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
                // Exactly one wizard panel, provided by ModbusTcpProfileDataNode.
                List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList();
                panels.add(new ModbusTcpProfileDataNode.ModbusTcpWizardDescriptor());
                return panels;
            }

            @Override
            public void putClientProperties(WizardDescriptor wizardDescriptor) {
                // Seeds the wizard with defaults before its panels are shown: the default profile
                // type's enum name, a fixed device and firmware value, and an empty profile name.
                wizardDescriptor.putProperty("PropType", ModbusTcpProfilePanel.PROFILE_TYPE.WEG.name());
                wizardDescriptor.putProperty("PropDevice", "PLC500");
                wizardDescriptor.putProperty("PropFirmware", "1.00");
                wizardDescriptor.putProperty("PropProfileName", "");

            }

            @Override
            public void storeClientProperties(FileObject newFile, WizardDescriptor wizardDescriptor) {
                try {
                    // The new file's node must expose a ModbusTcpProfileController; it reads the
                    // wizard's settings and stores them into the file's model.
                    DataObject dataObject = DataObject.find(newFile);
                    ModbusTcpProfileDataNode.ModbusTcpProfileController controller = dataObject.getNodeDelegate().getLookup().lookup(ModbusTcpProfileDataNode.ModbusTcpProfileController.class);
                    controller.readSettings(wizardDescriptor);
                    controller.store();
                    // Marking the object modified before asking for its SaveCookie ensures there
                    // are unsaved changes for save to write; if no cookie is present, nothing is
                    // written.
                    dataObject.setModified(true);
                    SaveCookie saveCookie = dataObject.getLookup().lookup(SaveCookie.class);
                    if (saveCookie != null) {
                        saveCookie.save();
                    }
                } catch (IOException ex) {
                    // Any I/O failure while finding, storing or saving is logged, and the wizard
                    // result is not retried.
                    Exceptions.printStackTrace(ex);
                }
            }

            @Override
            public boolean openComponentAfterWizard() {
                return false;
            }

            @Override
            public int getDownloadOrder() {
                return -1;
            }

            @Override
            public ArrayList<int[]> getDownloadRanges() {
                return null;
            }
        }
    }

    /**
     * Node for the "devices" subfolder; each subfolder inside becomes a client node, and its
     * context menu comes from its own actions folder.
     */
    private static final class ModbusTcpDeviceNode extends FilterNode {

        /**
         * Layer folder for the devices node's menu, kept apart from ACTIONS_FOLDER.
         */
        public static final String MODBUS_TCP_CLIENTS_ACTIONS_FOLDER = "Loaders/folder/ModbusTcpClients/Actions";

        private ModbusTcpDeviceNode(Node node) {
            this(node, node.getLookup().lookup(DataFolder.class));
        }

        private ModbusTcpDeviceNode(Node node, DataFolder folder) {
            // Children are built from the folder's own delegate node, and the lookup adds a
            // provider that lists the clients.
            super(node, new ModbusTcpDeviceNodeChildren(folder.getNodeDelegate()), Lookups.fixed(node, folder, new ModbusTcpClientsImpl(folder)));
            disableDelegation(DELEGATE_GET_SHORT_DESCRIPTION);
        }

        /**
         * Copy, cut, destroy and rename are all refused so the fixed subfolder stays in place.
         */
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

        @Override
        public PropertySet[] getPropertySets() {
            return new PropertySet[0];
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(ModbusTcpNodeFactory.class, "LBL_MODBUS_TCP_CLIENTS");
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_modbus_tcp_clients_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_open_modbus_tcp_clients_16.png");
        }

        @Override
        public PasteType[] getPasteTypes(Transferable transferable) {
            // Same ".xmt" paste and drop filter as the other folder nodes.
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? new PasteType[0] : super.getPasteTypes(transferable);
        }

        @Override
        public PasteType getDropType(Transferable transferable, int action, int index) {
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmt") == false)
                    ? null : super.getDropType(transferable, action, index);
        }

        @Override
        public Action[] getActions(boolean action) {
            // Same array-based menu building as the profiles node, but read from
            // MODBUS_TCP_CLIENTS_ACTIONS_FOLDER.
            Lookup lkp = Lookups.forPath(MODBUS_TCP_CLIENTS_ACTIONS_FOLDER);
            Collection<? extends Object> actions = lkp.lookupAll(Object.class);
            Action[] result = new Action[actions.size()];
            int i = 0;
            for (Object o : actions) {
                if (o instanceof Action) {
                    result[i] = (Action) o;
                } else {
                    result[i] = null;
                }
                i++;
            }
            return result;
        }

        /**
         * Lists the clients found in the devices folder and serves as its folder-template
         * provider.
         */
        private static final class ModbusTcpClientsImpl implements FolderTemplateProvider, ModbusTcpClientsProvider {

            private final DataFolder dataFolder;

            public ModbusTcpClientsImpl(DataFolder dataFolder) {
                this.dataFolder = dataFolder;
            }

            @Override
            public List<ModbusTcpClientProvider> getClients() {
                List<ModbusTcpClientProvider> list = new ArrayList<>();
                for (DataObject child : dataFolder.getChildren()) {
                    ModbusTcpClientProvider client = child.getLookup().lookup(ModbusTcpClientProvider.class);
                    if (client != null) {
                        list.add(client);
                    }
                }
                return list;
            }

            @Override
            public String getTemplateFolderTypeName() {
                return "Folder name";
            }

            @Override
            public void createFolder(File rootFolder) {
                try {
                    FileUtil.createFolder(rootFolder);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

        }

        /**
         * Children of the devices node; only subfolders are shown, each as a client node.
         */
        private static final class ModbusTcpDeviceNodeChildren extends FilterNode.Children {

            public ModbusTcpDeviceNodeChildren(Node node) {
                super(node);
            }

            @Override
            protected Node[] createNodes(Node key) {
                if (accept(key)) {
                    // Each accepted folder is wrapped once; anything else gives an empty array and
                    // is hidden.
                    return new Node[]{new ModbusTcpClientNode(key)};
                }
                return new Node[0];
            }

            private boolean accept(Node node) {
                // Every child node is expected to carry a FileObject in its lookup; plain files
                // fail isFolder and are dropped.
                FileObject fo = node.getLookup().lookup(FileObject.class);
                return fo.isFolder();
            }
        }
    }

    /**
     * Node for one client folder under devices; with no display-name override, its label comes
     * from the wrapped folder node.
     */
    private static final class ModbusTcpClientNode extends FilterNode {

        private ModbusTcpClientNode(Node node) {
            this(node, node.getLookup().lookup(DataFolder.class));
        }

        private ModbusTcpClientNode(Node node, DataFolder folder) {
            // The lookup adds a ModbusTcpClientController built on the folder's primary file,
            // which OpenAction edits, plus the device-file template provider.
            super(node, new ModbusTcpClientNodeChildren(folder.getNodeDelegate()), Lookups.fixed(node, folder, new ModbusTcpClientController(folder.getPrimaryFile()), new ModbusTcpImpl(folder)));
            disableDelegation(DELEGATE_GET_SHORT_DESCRIPTION);
        }

        /**
         * Copy, cut, destroy and rename are all refused for client folders.
         */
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

        @Override
        public PropertySet[] getPropertySets() {
            return new PropertySet[0];
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_modbus_tcp_clients_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlmodbustcpfilesupport/resources/icon_folder_open_modbus_tcp_clients_16.png");
        }

        @Override
        public PasteType[] getPasteTypes(Transferable transferable) {
            // A client folder holds device files, so only ".xmd" content is pasted or dropped.
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmd") == false) ? new PasteType[0] : super.getPasteTypes(transferable);
        }

        @Override
        public PasteType getDropType(Transferable transferable, int action, int index) {
            return (ConfigurationUtil.pasteExtensionFilter(transferable, ".xmd") == false) ? null : super.getDropType(transferable, action, index);
        }

        private ModbusTcpClientController getController() {
            // The controller is read from this node's fixed lookup, so it is the same instance
            // created in the constructor.
            return getLookup().lookup(ModbusTcpClientController.class);
        }

        @Override
        public Action[] getActions(boolean action) {
            Lookup lkp = Lookups.forPath(ACTIONS_FOLDER);
            Collection<? extends Object> actions = lkp.lookupAll(Object.class);
            // Room for the registered actions plus the open action
            List<Action> result = new ArrayList<>(actions.size() + 1);

            // Open always comes first in the menu, ahead of the ACTIONS_FOLDER entries; a new
            // action bound to this node's controller is created on every call.
            result.add(new OpenAction(getController()));

            for (Object o : actions) {
                if (o instanceof Action) {
                    result.add((Action) o);
                } else {
                    result.add(null);
                }
            }
            return result.toArray(new Action[result.size()]);
        }

        /**
         * Shows the client controller's editor in a modal dialog and saves it when OK is pressed.
         */
        private static final class OpenAction extends AbstractAction {

            private final ModbusTcpClientController controller;
            /**
             * Kept in a field so the change listener can update the current dialog's validity.
             */
            private DialogDescriptor descriptor;

            public OpenAction(ModbusTcpClientController controller) {
                super("Open");
                this.controller = controller;

            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // A new descriptor is built on each invocation around the controller's component.
                descriptor = new DialogDescriptor(controller.getComponent(), "Title");
                // The initial validity matches the controller, so OK is disabled while the data is
                // invalid, and each change event rechecks it.
                descriptor.setValid(controller.isValid());
                controller.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        descriptor.setValid(controller.isValid());
                    }
                });
                // notify blocks until the dialog closes; only OK leads to store and then save, and
                // any other choice skips both.
                if (DialogDisplayer.getDefault().notify(descriptor) == DialogDescriptor.OK_OPTION) {
                    controller.store();
                    controller.save();
                }
            }
        }

        /**
         * Children of a client folder, limited to device files.
         */
        private static final class ModbusTcpClientNodeChildren extends FilterNode.Children {

            public ModbusTcpClientNodeChildren(Node node) {
                super(node);
            }

            @Override
            protected Node[] createNodes(Node key) {
                List<Node> result = new ArrayList<>();
                // super.createNodes produces the default wrapped copy of the key, and only the
                // nodes that pass accept are kept.
                for (Node child : super.createNodes(key)) {
                    if (accept(child)) {
                        result.add(child);
                    }
                }
                return result.toArray(new Node[0]);
            }

            private boolean accept(Node node) {
                FileObject fo = node.getLookup().lookup(FileObject.class);
                // getExt returns the extension without its dot, hence the substring: "dev.xmd"
                // gives "xmd" and is kept, while "notes.txt" or a subfolder with an empty
                // extension is dropped.
                return fo.getExt().equals(".xmd".substring(1));
            }
        }

        /**
         * Device-file counterpart of the profile provider: same clean, download and wizard-default
         * logic, but with the device template, wizard panel and controller.
         */
        private static final class ModbusTcpImpl implements TemplateProvider, CleanProvider, DownloadProvider {

            private final DataFolder folder;
            private Set<Integer> passwordRange;

            public ModbusTcpImpl(DataFolder folder) {
                this.folder = folder;
            }

            @Override
            public List<String[]> getTemplateFileSystemPath() {
                // One device template path, matching the single display name below.
                return List.<String[]>of(new String[]{"Templates/WPSFiles/ModbusTcpDeviceTemplate.xmd"});
            }

            @Override
            public List<String> getTemplateDisplayName() {
                return List.of(NbBundle.getBundle("net.pelmevia.wps.xmlmodbustcpfilesupport.file.Bundle").getString("LBL_ModbusTcpDevice_LOADER"));
            }

            @Override
            public VALIDATION_OPTION validationOption() {
                return VALIDATION_OPTION.FILENAME;
            }

            @Override
            public boolean canClean() {
                // Clean is offered only when "modbusTcp.bin" exists in the owning resource's work
                // folder, the same file the profile provider checks.
                return getBinFile() != null;

            }

            @Override
            public void clean() {
                try {
                    // Relies on canClean having returned true, since getBinFile is null when the
                    // file is missing.
                    getBinFile().delete();
                    Log.info("modbusTcp.bin deleted");
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    Log.error(ex);
                }
            }

            @Override
            public boolean canDownload() {
                // Requires the same SCREEN key check and existing bin file as the profile
                // provider.
                return getResource().getLookup().lookup(ResourceProperties.class).verifyKeys(ResourceProperties.STATUS.COMPILE,
                        ResourceProperties.KEY.SCREEN) && getBinFile() != null;
            }

            @Override
            public void download() {
                // Sets SCREEN to COMPILE when the download starts; only a successful result moves
                // it on to DOWNLOAD.
                getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.COMPILE);

            }

            @Override

            public void downloadResult(boolean success) {
                if (success) {
                    getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.DOWNLOAD);
                }
            }

            @Override
            public int getAddress() {
                return -1;
            }

            @Override
            public byte getSection() {
                return -1;
            }

            @Override
            public short getPouCallIndex() {
                return -1;
            }

            private FileObject getFileObject() {
                return folder.getPrimaryFile();
            }

            @Override
            public FileObject getBinFile() {
                // The owning resource is resolved on every call; a null result means no bin file
                // and turns off both clean and download.
                Resource resource = Resource.fileOwnerQuery(getFileObject());
                return resource.getResourceWorkFolder().getFileObject("modbusTcp.bin");
            }

            @Override
            public Resource getResource() {
                return Resource.fileOwnerQuery(getFileObject());
            }

            @Override
            public boolean hasAdditionalProperties() {
                return true;
            }

            @Override
            public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
                List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList();
                // Exactly one wizard panel, provided by ModbusTcpDeviceDataNode.
                panels.add(new ModbusTcpDeviceDataNode.ModbusTcpWizardDescriptor());
                return panels;
            }

            @Override
            public void putClientProperties(WizardDescriptor wizardDescriptor) {
                // Seeds the same default wizard values as the profile provider, including the
                // default profile type's enum name.
                wizardDescriptor.putProperty("PropType", ModbusTcpProfilePanel.PROFILE_TYPE.WEG.name());
                wizardDescriptor.putProperty("PropDevice", "PLC500");
                wizardDescriptor.putProperty("PropFirmware", "1.00");
                wizardDescriptor.putProperty("PropProfileName", "");

            }

            @Override
            public void storeClientProperties(FileObject newFile, WizardDescriptor wizardDescriptor) {
                try {
                    DataObject dataObject = DataObject.find(newFile);
                    // The new file's node must expose a ModbusTcpDeviceController, which reads the
                    // wizard settings and stores them before the object is marked modified and
                    // saved through its SaveCookie.
                    ModbusTcpDeviceDataNode.ModbusTcpDeviceController controller = dataObject.getNodeDelegate().getLookup().lookup(ModbusTcpDeviceDataNode.ModbusTcpDeviceController.class);
                    controller.readSettings(wizardDescriptor);
                    controller.store();
                    dataObject.setModified(true);
                    SaveCookie saveCookie = dataObject.getLookup().lookup(SaveCookie.class);
                    if (saveCookie != null) {
                        saveCookie.save();
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

            @Override
            public boolean openComponentAfterWizard() {
                return false;
            }

            @Override
            public int getDownloadOrder() {
                return -1;
            }

            @Override
            public ArrayList<int[]> getDownloadRanges() {
                return null;
            }
        }
    }
}
