/*
 * One resource of a configuration: a device with its application. A configuration folder holds
 * the marker folder "configuration" and one folder per resource; the marker folder holds one
 * properties folder per resource, named like the resource, with its resource.properties file.
 * A resource's lookup joins its own objects (itself, properties, device, notifications), the
 * services its device declares in the catalogue's Lookup folder (each prototype bound to this
 * resource) and the lookup of its configuration project.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class Resource implements Lookup.Provider {

    /** The marker folder of a configuration, which holds the resources' properties folders. */
    public static final String CONFIGURATION_FOLDER = "configuration";

    public static final String WORK_FOLDER = "work";

    /** Property of the resource that names its main parameter file. */
    public static final String PARAMETER_MAIN = "parameter.main";

    private static final Map<FileObject, Resource> RESOURCES = new HashMap<>();

    private final FileObject folder;

    private final ResourceProperties properties;

    private final NotifyProperties notifyProperties = new NotifyProperties();

    private final ResourceDevice device;

    private Lookup lookup;

    private Node node;

    private Resource(FileObject folder) {
        this.folder = folder;
        this.properties = new ResourceProperties(getResourcePropertiesFolder().getFileObject(ResourceProperties.FILE_NAME));
        this.device = new ResourceDevice(properties);
    }

    /**
     * @param resourceFolder the folder of a resource
     * @return the one instance of that resource, or {@code null} if the folder is no resource
     */
    public static synchronized Resource getDefault(FileObject resourceFolder) {
        if (!isResource(resourceFolder)) {
            return null;
        }
        return RESOURCES.computeIfAbsent(resourceFolder, Resource::new);
    }

    /**
     * @param folder a folder
     * @return {@code true} if it is the folder of a resource of a configuration
     */
    public static boolean isResource(FileObject folder) {
        if (folder == null || !folder.isFolder() || folder.getParent() == null
                || CONFIGURATION_FOLDER.equals(folder.getNameExt())) {
            return false;
        }
        return folder.getParent().getFileObject(CONFIGURATION_FOLDER + "/" + folder.getNameExt() + "/" + ResourceProperties.FILE_NAME) != null;
    }

    /**
     * @param file a file of a configuration
     * @return the resource that owns it (a file of a resource's properties folder belongs to the
     * resource of the same name), or {@code null}
     */
    public static Resource fileOwnerQuery(FileObject file) {
        for (FileObject f = file; f != null; f = f.getParent()) {
            if (isResource(f)) {
                return getDefault(f);
            }
            FileObject parent = f.getParent();
            if (parent != null && CONFIGURATION_FOLDER.equals(parent.getNameExt()) && parent.getParent() != null) {
                FileObject resourceFolder = parent.getParent().getFileObject(f.getNameExt());
                if (isResource(resourceFolder)) {
                    return getDefault(resourceFolder);
                }
            }
        }
        return null;
    }

    /**
     * @param notify whether to tell the user when there is no main resource
     * @return the main resource of the main project, or {@code null}
     */
    public static Resource getSelectedMainResource(boolean notify) {
        Project project = OpenProjects.getDefault().getMainProject();
        MainResourceProvider provider = project == null ? null : project.getLookup().lookup(MainResourceProvider.class);
        Resource resource = provider == null ? null : getDefault(provider.getMainResource());
        if (resource == null && notify) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(Resource.class, "MSG_NoMainResource"), NotifyDescriptor.WARNING_MESSAGE));
        }
        return resource;
    }

    /**
     * @return the instances of a type in the lookups of the node's children
     */
    public static <T> Collection<? extends T> lookupResource(Node node, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Node child : node.getChildren().getNodes(true)) {
            result.addAll(child.getLookup().lookupAll(clazz));
        }
        return result;
    }

    /**
     * @return the instances of a type in the lookups of all the node's descendants
     */
    public static <T> Collection<? extends T> lookupResourceAll(Node node, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Node child : node.getChildren().getNodes(true)) {
            result.addAll(child.getLookup().lookupAll(clazz));
            result.addAll(lookupResourceAll(child, clazz));
        }
        return result;
    }

    @Override
    public synchronized Lookup getLookup() {
        if (lookup == null) {
            List<Object> services = new ArrayList<>();
            FileObject application = getApplicationFolder();
            FileObject lookupFolder = application == null ? null : application.getFileObject(EqmtInfo.LOOKUP_FOLDER);
            if (lookupFolder != null) {
                Lookup declared = Lookups.forPath(lookupFolder.getPath());
                // services registered by annotation are found by their service type only
                Set<Object> prototypes = new LinkedHashSet<>(declared.lookupAll(ResourceLookup.class));
                prototypes.addAll(declared.lookupAll(Object.class));
                for (Object prototype : prototypes) {
                    if (prototype instanceof ResourceLookup) {
                        synchronized (prototype) {
                            ((ResourceLookup) prototype).setResource(this);
                            ResourceLookup instance = ((ResourceLookup) prototype).createResourceLookup();
                            if (instance != null) {
                                services.add(instance);
                            }
                        }
                    } else {
                        services.add(prototype);
                    }
                }
            }
            Project project = getProject();
            lookup = new ProxyLookup(Lookups.fixed(this, properties, device, notifyProperties),
                    Lookups.fixed(services.toArray()),
                    project == null ? Lookup.EMPTY : project.getLookup());
        }
        return lookup;
    }

    /**
     * @return the catalogue's application folder of the resource's device, or {@code null} when
     * the catalogue has none for it
     */
    FileObject getApplicationFolder() {
        try {
            return EqmtInfo.getApplicationFolder(properties.getDeviceName(), properties.getDeviceVersion(),
                    properties.getDeviceVoltage(), properties.getDeviceCurrent(), properties.getDeviceFrequency());
        } catch (NullPointerException ex) {
            // a missing level of the catalogue, as in EqmtInfo.getTemplate
            return null;
        }
    }

    private Project getProject() {
        try {
            return ProjectManager.getDefault().findProject(folder.getParent());
        } catch (IOException | IllegalArgumentException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * @return the node of the resource, whose children are the nodes of the resource node
     * providers
     */
    public synchronized Node getNodeDelegate() {
        if (node == null) {
            node = new ResourceNode(this, getProject());
        }
        return node;
    }

    public String getName() {
        return folder.getNameExt();
    }

    public ResourceProperties getProperties() {
        return properties;
    }

    public FileObject getResourceFolder() {
        return folder;
    }

    public FileObject getResourcePropertiesFolder() {
        return folder.getParent().getFileObject(CONFIGURATION_FOLDER + "/" + folder.getNameExt());
    }

    /**
     * @return the folder of the build output, created when missing
     */
    public FileObject getResourceWorkFolder() {
        try {
            return FileUtil.createFolder(folder, WORK_FOLDER);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * @return the main parameter file of the resource, or {@code null}
     */
    public FileObject getMainParameter() {
        String name = properties.getProperty(PARAMETER_MAIN);
        return name == null || name.isEmpty() ? null : getResourcePropertiesFolder().getFileObject(name, "xpr");
    }

    /**
     * @param parameterFile the new main parameter file, or {@code null} for none
     */
    public void setMainParameter(FileObject parameterFile) {
        if (parameterFile == null) {
            properties.remove(PARAMETER_MAIN);
            properties.store();
        } else {
            properties.setProperty(PARAMETER_MAIN, parameterFile.getName());
        }
    }

}
