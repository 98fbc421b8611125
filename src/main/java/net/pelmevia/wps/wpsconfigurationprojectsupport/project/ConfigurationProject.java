/*
 * A configuration: a folder of resources. Its lookup holds its information, the provider that
 * keeps its main resource (in configuration/project.properties) and its view in the Projects
 * window, one node per resource.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;

import net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.NewResourceAction;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.filesystems.FileAttributeEvent;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * A configuration project rooted at a folder. Its lookup is built once in the constructor and
 * never changes, so its information, main resource provider, logical view and action provider live
 * as long as the project object. The main resource itself is not cached.
 */
public class ConfigurationProject implements Project {

    static final String ICON = "net/pelmevia/wps/wpsconfigurationprojectsupport/project/configuration.png";

    /** The file of the configuration's own properties, in its marker folder. */
    static final String PROJECT_PROPERTIES = "project.properties";

    /**
     * Key in project.properties whose value is the main resource folder's name, relative to the
     * project folder. The same string is the property name fired to resources when the main
     * resource changes.
     */
    static final String MAIN_RESOURCE = "resource.main";

    private final FileObject projectDirectory;

    private final Lookup lookup;

    ConfigurationProject(FileObject projectDirectory) {
        this.projectDirectory = projectDirectory;
        this.lookup = Lookups.fixed(this, new Info(), new ConfigurationMainResourceProvider(this), new View(), new ConfigurationActionProvider(this));
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDirectory;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    /**
     * Reads the file again on every call, so edits on disk are seen at once. A missing file gives
     * empty properties. A read error is logged and whatever loaded before it is returned, so
     * callers never get null or the exception.
     */
    private Properties loadProperties() {
        Properties properties = new Properties();
        FileObject file = projectDirectory.getFileObject(Resource.CONFIGURATION_FOLDER + "/" + PROJECT_PROPERTIES);
        if (file != null) {
            try (InputStream in = file.getInputStream()) {
                properties.load(in);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return properties;
    }

    /**
     * Writes the whole set, replacing the file's content, and first creates the marker folder and
     * the file when they are missing. Unlike loading, an IOException reaches the caller.
     */
    private void storeProperties(Properties properties) throws IOException {
        FileObject folder = FileUtil.createFolder(projectDirectory, Resource.CONFIGURATION_FOLDER);
        FileObject file = folder.getFileObject(PROJECT_PROPERTIES);
        if (file == null) {
            file = folder.createData(PROJECT_PROPERTIES);
        }
        try (OutputStream out = file.getOutputStream()) {
            properties.store(out, null);
        }
    }

    /** Keeps the main resource by its folder name. */
    private static final class ConfigurationMainResourceProvider extends MainResourceProvider {

        private final ConfigurationProject configuration;

        ConfigurationMainResourceProvider(ConfigurationProject configuration) {
            super(configuration);
            this.configuration = configuration;
        }

        @Override
        public FileObject getMainResource() {
            // Example: resource.main=pump gives projectDirectory/pump. A missing key, a folder
            // that no longer exists, or one that Resource.isResource rejects all yield null.
            String name = configuration.loadProperties().getProperty(MAIN_RESOURCE);
            FileObject folder = name == null ? null : configuration.projectDirectory.getFileObject(name);
            return Resource.isResource(folder) ? folder : null;
        }

        @Override
        public void setMainResource(FileObject obj) {
            super.setMainResource(obj);
            // Read before the new value is stored, so this is the previous main resource; moving
            // it below the store would make old equal obj.
            FileObject old = getMainResource();
            Properties properties = configuration.loadProperties();
            if (obj == null) {
                properties.remove(MAIN_RESOURCE);
            } else {
                // Only the folder's own name is kept, so the main resource must be a direct child
                // of the project folder for getMainResource to find it again.
                properties.setProperty(MAIN_RESOURCE, obj.getNameExt());
            }
            try {
                configuration.storeProperties(properties);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                return;
            }
            // Both the previous and the new main resource hear of the change, each with the same
            // old and new values. Folders for which Resource.getDefault gives null are skipped,
            // and a folder that is both old and new is notified twice.
            for (FileObject folder : new FileObject[]{old, obj}) {
                Resource resource = Resource.getDefault(folder);
                if (resource != null) {
                    // Each resource's lookup must hold a NotifyProperties, since the result is
                    // used without a null check.
                    resource.getLookup().lookup(NotifyProperties.class).firePropertyChange(MAIN_RESOURCE, old, obj);
                }
            }
        }
    }

    /**
     * Uses the folder's name as both name and display name and never fires changes, so the
     * listener methods keep no listeners.
     */
    private final class Info implements ProjectInformation {

        @Override
        public String getName() {
            return projectDirectory.getNameExt();
        }

        @Override
        public String getDisplayName() {
            return projectDirectory.getNameExt();
        }

        @Override
        public Icon getIcon() {
            return ImageUtilities.loadImageIcon(ICON, false);
        }

        @Override
        public Project getProject() {
            return ConfigurationProject.this;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }
    }

    private final class View implements LogicalViewProvider {

        @Override
        public Node createLogicalView() {
            return new ConfigurationNode();
        }

        @Override
        public Node findPath(Node root, Object target) {
            // No node is located for any target.
            return null;
        }
    }

    /** The configuration's node: one child per resource folder. */
    private final class ConfigurationNode extends AbstractNode {

        ConfigurationNode() {
            // Passing false makes the factory compute its keys on the calling thread. The node's
            // lookup holds the project, so the close and set-as-main actions act on it.
            super(Children.create(new ResourceChildren(), false), Lookups.singleton(ConfigurationProject.this));
            setName(projectDirectory.getNameExt());
            setIconBaseWithExtension(ICON);
        }

        @Override
        public Action[] getActions(boolean context) {
            // The null entry shows as a separator in the menu.
            return new Action[]{new NewResourceAction(), null, CommonProjectActions.setAsMainProjectAction(), CommonProjectActions.closeProjectAction()};
        }
    }

    /**
     * Keys are the resource folders directly under the project folder. Each relevant event
     * recomputes every key, so an extra refresh costs a rescan but never gives a wrong list.
     */
    private final class ResourceChildren extends ChildFactory<FileObject> implements FileChangeListener {

        /**
         * The listener is weak, so it does not keep this factory and its node alive once the view
         * is gone.
         */
        ResourceChildren() {
            // a resource appears once its properties file in the marker folder is written
            projectDirectory.addRecursiveListener(FileUtil.weakFileChangeListener(this, projectDirectory));
        }

        @Override
        protected boolean createKeys(List<FileObject> keys) {
            List<FileObject> resources = new ArrayList<>();
            for (FileObject child : projectDirectory.getChildren()) {
                if (Resource.isResource(child)) {
                    resources.add(child);
                }
            }
            // Uses String's natural order, so upper case sorts first: Zeta lists before alpha.
            resources.sort(Comparator.comparing(FileObject::getNameExt));
            keys.addAll(resources);
            return true;
        }

        @Override
        protected Node createNodeForKey(FileObject key) {
            Resource resource = Resource.getDefault(key);
            // No resource means no node for that key. The delegate is wrapped because a node can
            // have only one parent.
            return resource == null ? null : new FilterNode(resource.getNodeDelegate());
        }

        /**
         * A new folder alone is not yet a resource, so it triggers no refresh.
         */
        @Override
        public void fileFolderCreated(FileEvent fe) {
        }

        @Override
        public void fileDataCreated(FileEvent fe) {
            // The name is matched at any depth of the tree, so a properties file written in a
            // nested folder also triggers a rescan.
            if (ResourceProperties.FILE_NAME.equals(fe.getFile().getNameExt())) {
                refresh(false);
            }
        }

        @Override
        public void fileChanged(FileEvent fe) {
        }

        @Override
        public void fileDeleted(FileEvent fe) {
            // Any deletion may remove a resource folder or its properties file, so the list is
            // always rebuilt.
            refresh(false);
        }

        @Override
        public void fileRenamed(FileRenameEvent fe) {
            // A rename can change both which folders are resources and their sorted order.
            refresh(false);
        }

        @Override
        public void fileAttributeChanged(FileAttributeEvent fe) {
        }
    }

}
