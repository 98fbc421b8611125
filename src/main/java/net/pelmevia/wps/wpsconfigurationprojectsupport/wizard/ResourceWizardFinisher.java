/*
 * Finishes the new configuration and new resource wizard: creates the configuration when it is
 * new, the resource's folder from the device's template (or the chosen application template), its
 * properties folder with resource.properties (device, version, ranges, name and the gateway
 * settings of the wizard), then opens the configuration as the main project with the new resource
 * as its main resource. The device's start-up and auto-tuning steps run on the device from their
 * own buttons, before Finish.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbPreferences;

public final class ResourceWizardFinisher {

    /** The wizard properties copied into the new resource's properties. */
    private static final String[] PROPERTIES = {
        ResourceProperties.DEVICE_NAME, ResourceProperties.DEVICE_VERSION, ResourceProperties.DEVICE_VOLTAGE,
        ResourceProperties.DEVICE_CURRENT, ResourceProperties.DEVICE_FREQUENCY, ResourceProperties.RESOURCE_NAME,
        "application.version", "gateway.address", "gateway.connection", "gateway.port", "gateway.connection.baudrate"
    };

    private ResourceWizardFinisher() {
    }

    /**
     * Runs outside the event thread: it waits for the configuration to be open.
     *
     * @param wizard the finished wizard
     * @return the folder of the new resource
     * @throws IOException when the files cannot be written
     */
    public static FileObject finish(WizardDescriptor wizard) throws IOException {
        String parent = (String) wizard.getProperty(ResourceWizardDescriptor.PROP_CONFIGURATION_SET);
        String name = (String) wizard.getProperty("configuration.name");
        String resourceName = (String) wizard.getProperty(ResourceProperties.RESOURCE_NAME);
        FileObject configuration = Boolean.TRUE.equals(wizard.getProperty(ResourceWizardDescriptor.HAS_CONFIGURATION))
                ? FileUtil.toFileObject(FileUtil.normalizeFile(new File(parent, name)))
                : ConfigurationUtil.createConfiguration(parent, name);
        if (configuration == null) {
            throw new IOException(parent + File.separator + name);
        }
        FileObject resource = configuration.createFolder(resourceName);
        FileObject propertiesFolder = FileUtil.createFolder(configuration, Resource.CONFIGURATION_FOLDER + "/" + resourceName);

        String device = (String) wizard.getProperty(ResourceProperties.DEVICE_NAME);
        String version = (String) wizard.getProperty(ResourceProperties.DEVICE_VERSION);
        String voltage = (String) wizard.getProperty(ResourceProperties.DEVICE_VOLTAGE);
        String current = (String) wizard.getProperty(ResourceProperties.DEVICE_CURRENT);
        String frequency = (String) wizard.getProperty(ResourceProperties.DEVICE_FREQUENCY);
        String application = (String) wizard.getProperty("AppTemplateWizard_AppTemplate");
        FileObject template = application != null ? FileUtil.getConfigFile(application)
                : EqmtInfo.getTemplate(device, version, voltage, current, frequency);
        if (template != null) {
            for (FileObject child : template.getChildren()) {
                if (child.isFolder() && child.getNameExt().equals(Resource.CONFIGURATION_FOLDER)) {
                    copyChildren(child, propertiesFolder);
                } else {
                    copy(child, resource);
                }
            }
        }

        Properties properties = new Properties();
        for (String key : PROPERTIES) {
            Object value = wizard.getProperty(key);
            if (value != null) {
                properties.setProperty(key, value.toString());
            }
        }
        // written last: the resource exists for the program once its properties file does; the
        // file's created event waits until it is written
        FileUtil.runAtomicAction((FileSystem.AtomicAction) () -> {
            try (OutputStream out = propertiesFolder.createData(ResourceProperties.FILE_NAME).getOutputStream()) {
                properties.store(out, null);
            }
        });

        NbPreferences.forModule(ResourceWizardDescriptor.class).put(ResourceWizardDescriptor.NEW_RESOURCE_PREFERENCE, parent);

        Project project = ProjectManager.getDefault().findProject(configuration);
        OpenProjects.getDefault().open(new Project[]{project}, false, true);
        try {
            // a project becomes main only once it is open; the opening runs in the background
            for (int i = 0; i < 100 && !Arrays.asList(OpenProjects.getDefault().openProjects().get()).contains(project); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException | ExecutionException ex) {
            throw new IOException(ex);
        }
        OpenProjects.getDefault().setMainProject(project);
        project.getLookup().lookup(MainResourceProvider.class).setMainResource(resource);
        return resource;
    }

    private static void copy(FileObject source, FileObject target) throws IOException {
        if (source.isFolder()) {
            copyChildren(source, FileUtil.createFolder(target, source.getNameExt()));
        } else {
            FileUtil.copyFile(source, target, source.getName(), source.getExt());
        }
    }

    private static void copyChildren(FileObject source, FileObject target) throws IOException {
        for (FileObject child : source.getChildren()) {
            copy(child, target);
        }
    }

}
