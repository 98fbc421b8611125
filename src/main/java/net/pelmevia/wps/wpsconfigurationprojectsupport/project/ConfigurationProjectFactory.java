/*
 * Recognises a configuration: a folder that holds the marker folder "configuration".
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import java.io.IOException;

import javax.swing.ImageIcon;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectFactory2;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered in the default lookup so the project system asks it about folders. A folder counts
 * only when it holds a subfolder named Resource.CONFIGURATION_FOLDER; a plain file by that name
 * does not.
 */
@ServiceProvider(service = ProjectFactory.class)
public class ConfigurationProjectFactory implements ProjectFactory2 {

    @Override
    public boolean isProject(FileObject projectDirectory) {
        FileObject marker = projectDirectory.getFileObject(Resource.CONFIGURATION_FOLDER);
        return marker != null && marker.isFolder();
    }

    @Override
    public org.netbeans.api.project.ProjectManager.Result isProject2(FileObject projectDirectory) {
        // Gives null for a folder that is not a configuration, and otherwise a result carrying the
        // configuration icon.
        return isProject(projectDirectory)
                ? new org.netbeans.api.project.ProjectManager.Result(new ImageIcon(ImageUtilities.loadImage(ConfigurationProject.ICON)))
                : null;
    }

    @Override
    public Project loadProject(FileObject dir, ProjectState state) throws IOException {
        // The check is repeated, so a folder that lost its marker since detection loads as null.
        return isProject(dir) ? new ConfigurationProject(dir) : null;
    }

    @Override
    public void saveProject(Project project) throws IOException {
        // the configuration and its resources write their properties when they change
    }

}
