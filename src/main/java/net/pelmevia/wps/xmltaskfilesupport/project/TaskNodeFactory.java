/*
 * The "Tasks" node of a resource: its "tasks" folder (made if missing), showing the task files.
 * Its lookup holds the DataFolder and the TemplateProvider of the task template, so "New Task..."
 * (the New File action listed in its actions folder) makes a task file there and opens it. The
 * compilers find the tasks' controllers through this node's children. Declared in the device
 * catalogue's Nodes folder of the devices that run tasks.
 */
package net.pelmevia.wps.xmltaskfilesupport.project;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmltaskfilesupport.file.TaskDataObject;

import org.openide.WizardDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * One registration for each version folder under Device/PLC300/Application; a version that is not
 * listed here gets no Tasks node.
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/1.50/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/1.70/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/2.10/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/2.30/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/2.40/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/4.10/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/4.20/Nodes"),
    @ServiceProvider(service = ResourceNodeProvider.class, path = "Device/PLC300/Application/4.30/Nodes")
})
@ActionReferences(@ActionReference(path = TaskNodeFactory.ACTIONS_FOLDER, id = @ActionID(category = "File", id = "net.pelmevia.wps.wpsprojectapi.NewFileAction"), position = 100))
public class TaskNodeFactory implements ResourceNodeProvider {

    // Name of the subfolder that createNodes makes or reuses inside the resource folder.
    public static final String TASK_FOLDER = "tasks";

    // Read by getActions on every call; the ActionReference on the class places the New File
    // action here at position 100.
    public static final String ACTIONS_FOLDER = "Loaders/folder/Tasks/Actions";

    // System filesystem path of the task template; NewTaskProvider returns it as the only
    // template.
    public static final String TEMPLATE = "Templates/WPSFiles/TaskTemplate.xtk";

    @Override
    public Node createNodes(Resource resource) {
        // A resource without a properties folder gets no Tasks node, so callers must accept a null
        // node.
        if (resource.getResourcePropertiesFolder() == null) {
            return null;
        }
        try {
            // createFolder returns the existing tasks folder or creates it, and may throw
            // IOException if it cannot be created.
            DataFolder folder = DataFolder.findFolder(FileUtil.createFolder(resource.getResourceFolder(), TASK_FOLDER));
            return new TasksNode(folder);
        } catch (IOException ex) {
            // The failure is only logged, and the resource is shown without a Tasks node.
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private static final class TasksNode extends FilterNode {

        TasksNode(DataFolder folder) {
            // The third argument replaces the delegate's lookup, so the node's lookup holds only
            // the folder and the template provider, which the New File action uses to find its
            // target folder and template.
            super(folder.getNodeDelegate(), new TaskFiles(folder.getNodeDelegate()), Lookups.fixed(folder, new NewTaskProvider()));
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(TaskNodeFactory.class, "LBL_Tasks");
        }

        @Override
        public Image getIcon(int type) {
            // The same icon is used for every icon type and, through getOpenedIcon, for the
            // expanded state too.
            return ImageUtilities.loadImage("net/pelmevia/wps/xmltaskfilesupport/resources/icon_folder_task_16.png");
        }

        @Override
        public Image getOpenedIcon(int type) {
            return getIcon(type);
        }

        /**
         * The folder node cannot be copied, cut, deleted or renamed, so the tasks folder stays
         * where the compilers look for it.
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
            // An empty array gives the node no property sheet.
            return new PropertySet[0];
        }

        @Override
        public Action[] getActions(boolean context) {
            // The context flag is ignored, so every call returns the actions currently registered
            // in ACTIONS_FOLDER.
            List<? extends Action> actions = Utilities.actionsForPath(ACTIONS_FOLDER);
            return actions.toArray(new Action[actions.size()]);
        }
    }

    /**
     * The task files of the folder.
     */
    private static final class TaskFiles extends FilterNode.Children {

        TaskFiles(Node folder) {
            super(folder);
        }

        @Override
        protected Node[] createNodes(Node key) {
            // Children whose lookup holds no FileObject are dropped.
            FileObject file = key.getLookup().lookup(FileObject.class);
            // Only files whose extension matches TaskDataObject.EXTENSION, ignoring case, are
            // kept. Each kept node is cloned, because a node can have only one parent.
            return file != null && TaskDataObject.EXTENSION.equalsIgnoreCase(file.getExt()) ? new Node[]{key.cloneNode()} : new Node[0];
        }
    }

    /**
     * The task template, named by a plain file name, with no panels of its own.
     */
    private static final class NewTaskProvider implements TemplateProvider {

        @Override
        public List<String[]> getTemplateFileSystemPath() {
            // One template given as a one-element path array, matching the single display name
            // below.
            return Collections.singletonList(new String[]{TEMPLATE});
        }

        @Override
        public List<String> getTemplateDisplayName() {
            return Collections.singletonList(NbBundle.getMessage(TaskNodeFactory.class, "LBL_Task"));
        }

        @Override
        public VALIDATION_OPTION validationOption() {
            // The wizard checks only the new file name.
            return VALIDATION_OPTION.FILENAME;
        }

        @Override
        public boolean hasAdditionalProperties() {
            return false;
        }

        @Override
        public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
            // A new empty list on each call adds no wizard pages of its own.
            return new ArrayList<>();
        }

        /**
         * Nothing is set up here, since hasAdditionalProperties returns false.
         */
        @Override
        public void putClientProperties(WizardDescriptor wizardDescriptor) {
        }

        /**
         * Nothing is stored into the new file beyond what the template holds.
         */
        @Override
        public void storeClientProperties(FileObject newFile, WizardDescriptor wizardDescriptor) {
        }

        @Override
        public boolean openComponentAfterWizard() {
            // True, so the created task file is opened in its editor once the wizard finishes.
            return true;
        }
    }
}
