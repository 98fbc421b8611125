/*
 * Builds the project-tree node for a resource. It makes sure a "canopen" subfolder exists in the
 * resource folder, then moves .bcn and .xcn files from the resource properties folder into it,
 * skipping any file whose name already exists there. It wraps that folder in a filtered node that
 * cannot be copied, cut, deleted or renamed, shows no properties, uses fixed icons and a bundle
 * label, and accepts pasted or dropped .bcn/.xcn content only. The node's lookup carries the
 * folder, a template for new .bcn files, and a DownloadProvider. That provider reads the CANopen
 * address, section and download order from the device config and sets the CANOPEN status key in
 * the resource properties.
 */
package net.pelmevia.wps.xmlcanopenfilesupport.project;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.DefaultTemplateImp;
import net.pelmevia.wps.wpsprojectapi.DeviceConfig;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.filesystems.FileLock;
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

public class CanopenNodeFactory implements ResourceNodeProvider {

    /**
     * The result is null when the resource has no properties folder, or when creating the folder
     * or the node throws IOException. If a later move fails, the node that was already built is
     * still returned and the remaining files are not moved.
     */
    @Override
    public Node createNodes(Resource resource) {

        CanopenNode canopenNode = null;

        try {
            // FileUtil.createFolder returns the folder if it already exists, so this call can run
            // on every createNodes without failing on a second run.
            if (resource.getResourcePropertiesFolder() != null) {

                //Cria pasta de canopen
                FileObject taskFileObject = FileUtil.createFolder(resource.getResourceFolder(), "canopen");
                // The node is built before the files are moved, so the moved files reach it
                // through the folder's children.
                canopenNode = new CanopenNode(resource, taskFileObject);

                //Movendo xcn e bcn para a pasta canopen
                for (FileObject fo : resource.getResourcePropertiesFolder().getChildren()) {

                    // The suffix test on the full name is case sensitive: "a.bcn" matches, "a.BCN"
                    // does not.
                    if (fo.getNameExt().endsWith(".bcn") || fo.getNameExt().endsWith(".xcn")) {


                        //Verificando se o arquivo ja foi criado em ordem de nao duplicá-lo
                        boolean found = false;
                        // The test compares name and extension together. If "x.bcn" already exists
                        // in canopen, the source "x.bcn" stays in the properties folder unchanged.
                        for (FileObject foDest : resource.getResourceFolder().getFileObject("canopen").getChildren()) {
                            if (fo.getNameExt().equals(foDest.getNameExt())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            // The move needs a lock on the source file. The target keeps the same
                            // name and extension.
                            FileLock lock = fo.lock();
                            try {
                                fo.move(lock, resource.getResourceFolder().getFileObject("canopen"), fo.getName(), fo.getExt());
                            } finally {
                                lock.releaseLock();
                            }
                        }

                    }

                }

            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        return canopenNode;
    }

    /**
     * A filtered view of the canopen folder that adds the extra lookup entries and its own icons,
     * label, actions and paste rules.
     */
    private static final class CanopenNode extends FilterNode {

        /**
         * Cria um CANopenNode a partir de uma FolderObject
         *
         * @param resource
         * @param folder
         * @throws DataObjectNotFoundException
         */
        private CanopenNode(Resource resource, FileObject folder) throws DataObjectNotFoundException {
            this(resource, DataFolder.findFolder(folder));
        }

        /**
         * Cria o CANopenNode a partir de um DataFolder...
         *
         * @param resource
         * @param dataFolder
         */
        private CanopenNode(Resource resource, DataFolder dataFolder) {
            // The children come from the folder's node delegate, so the node lists the folder's
            // files. The template's display name is read from the module bundle, and it creates
            // files from CanopenTemplate.bcn with the FILENAME_SPECIAL validation option.
            super(dataFolder.getNodeDelegate(), new Children(dataFolder.getNodeDelegate()),
                    Lookups.fixed(dataFolder,
                            new DefaultTemplateImp(NbBundle.getBundle("net.pelmevia.wps.xmlcanopenfilesupport.Bundle").getString("Services/MIMEResolver/CanopenResolver.xml"), "CanopenTemplate.bcn") {
                                @Override
                                public TemplateProvider.VALIDATION_OPTION validationOption() {
                                    return TemplateProvider.VALIDATION_OPTION.FILENAME_SPECIAL;
                                }
                            },
                            new CanopenImpl(resource)));
                            
            disableDelegation(32);
        }

        /**
         * Copy, cut, delete and rename all return false, so the folder node itself cannot be moved
         * or removed from the tree.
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
        public Node.PropertySet[] getPropertySets() {
            // An empty array gives an empty property sheet instead of the folder's properties.
            return new Node.PropertySet[]{};
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlcanopenfilesupport/resources/icon_folder_canopen_closed_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage("net/pelmevia/wps/xmlcanopenfilesupport/resources/icon_folder_canopen_opened_16.png");
        }

        @Override
        public Action[] getActions(boolean action) {

            // The actions come from what is registered under this layer path, in lookup order.
            Lookup lkp = Lookups.forPath("Loaders/folder/Canopen/Actions");
            final Collection<? extends Object> actions = lkp.lookupAll(Object.class);
            final Action[] result = new Action[actions.size()];
            int index = 0;
            for (Object o : actions) {
                // Entries that are not actions stay as null at their position, so the array keeps
                // the collection's length. The Nodes API shows a null action as a separator.
                if (o instanceof Action) {
                    result[index] = (Action) o;
                } else {
                    result[index] = null;
                }
                index++;
            }

            return result;

        }

        @Override
        public PasteType[] getPasteTypes(Transferable transferable) {
            // Paste is offered only when ConfigurationUtil accepts the transferable for .bcn or
            // .xcn. Otherwise the empty array offers nothing.
            if (ConfigurationUtil.pasteExtensionFilter(transferable, ".bcn")
                    || ConfigurationUtil.pasteExtensionFilter(transferable, ".xcn")) {
                return super.getPasteTypes(transferable);
            } else {
                return new PasteType[]{};
            }
        }

        @Override
        public PasteType getDropType(Transferable transferable, int action, int index) {
            // Drag and drop uses the same filter, and returning null refuses the drop.
            if (ConfigurationUtil.pasteExtensionFilter(transferable, ".bcn")
                    || ConfigurationUtil.pasteExtensionFilter(transferable, ".xcn")) {
                return super.getDropType(transferable, action, index);
            } else {
                return null;
            }
        }

        @Override
        public String getDisplayName() {
            // The label always comes from the bundle key, whatever the folder is named.
            return NbBundle.getMessage(CanopenNodeFactory.class, "LBL_CAN");
        }

        /**
         * Links the resource's compile and download state to the CANopen binary and the
         * controller's memory area.
         */
        private static final class CanopenImpl implements DownloadProvider {

            /**Recurso do projeto*/
            private final Resource resource;

            /**
             * Construtor CanopenImpl
             * @param resource 
             */
            public CanopenImpl(Resource resource) {
                this.resource = resource;
            }

            /**
             * 
             * @return {@link Boolean#FALSE} caso a condicao de download nao seja
             * atendida
             */
            @Override
            public boolean canDownload() {

                // Both conditions must hold: the CANOPEN key must be verified against COMPILE, and
                // canopen.bin must exist. Because of short-circuit evaluation, the bin file is
                // looked up only when the key check passes.
                return getResource().getLookup().lookup(ResourceProperties.class).verifyKeys(ResourceProperties.STATUS.COMPILE, new ResourceProperties.KEY[]{ResourceProperties.KEY.CANOPEN})
                        && getBinFile() != null;
            }

            /**
             * Ativa a key de compilacao
             */
            @Override
            public void download() {
                getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.CANOPEN, ResourceProperties.STATUS.COMPILE);
            }

            /**
             * Ativa a key de download realizado
             * @param state 
             */
            @Override
            public void downloadResult(boolean state) {
                if (state) {
                    getResource().getLookup().lookup(ResourceProperties.class).setKey(ResourceProperties.KEY.CANOPEN, ResourceProperties.STATUS.DOWNLOAD);
                }
            }

            /**
             * Retorna o endereço na memória do controlador
             * @return 
             */
            @Override
            public int getAddress() {
                // Uses the device config for the resource's device name and the CANOPEN entry of
                // the controller memory-area map. getSection and getDownloadOrder read the same
                // entry, so all three values describe one memory area.
                return DeviceConfig.getDeviceConfig(resource.getProperties().getDeviceName()).getCANopenAddress(
                        resource.getLookup().lookup(AbstractControllerMemoryArea.class).getMapMemoryArea().get(AbstractControllerMemoryArea.AREAS.CANOPEN));
            }

            /**
             * Retorna o número da seção onde irá ficar o bin da resource
             * @return 
             */
            @Override
            public byte getSection() {
                return DeviceConfig.getDeviceConfig(resource.getProperties().getDeviceName()).getCANopenSection(
                        resource.getLookup().lookup(AbstractControllerMemoryArea.class).getMapMemoryArea().get(AbstractControllerMemoryArea.AREAS.CANOPEN));
            }

            /**
             * Esse é o download order da resource
             * @return 
             */
            @Override
            public int getDownloadOrder() {
                return DeviceConfig.getDeviceConfig(resource.getProperties().getDeviceName()).getCANopenDownloadOrder(
                        resource.getLookup().lookup(AbstractControllerMemoryArea.class).getMapMemoryArea().get(AbstractControllerMemoryArea.AREAS.CANOPEN));
            }

            /**
             * Retorna o PouCallIndex
             * @return -1
             */
            @Override
            public short getPouCallIndex() {
                return -1;
            }

            /**
             * Retorna o binario da resource
             * @return 
             */
            @Override
            public FileObject getBinFile() {

                // This is null until canopen.bin exists in the work folder, which keeps
                // canDownload false.
                return resource.getResourceWorkFolder().getFileObject("canopen.bin");
            }

            /**
             * Retorna os recursos do projeto.
             * @return 
             */
            @Override
            public Resource getResource() {
                return resource;
            }

            @Override
            public ArrayList<int[]> getDownloadRanges() {
                // This returns null rather than an empty list, so this provider gives callers no
                // range list.
                return null;
            }

        }
    }
}
