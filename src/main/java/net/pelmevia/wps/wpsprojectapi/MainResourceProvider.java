/*
 * Ties the choice of a main resource to the project being the main open project. Setting a
 * resource makes the project main, and a resource counts as main only while its project is main.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;

/**
 * Base class to select a resource as the main resource.
 */
public abstract class MainResourceProvider {

    protected final Project project;

    public MainResourceProvider(Project project) {
        this.project = project;
    }

    /**
     * Get the main resource.
     *
     * @return the main resource, or {@code null} if none is selected as main.
     */
    public abstract FileObject getMainResource();

    /**
     * Set the main resource.
     *
     * @param obj the resource selected.
     */
    public void setMainResource(FileObject obj) {
        // Passing null leaves the main project unchanged.
        if (!isMainProject() && obj != null) {
            OpenProjects.getDefault().setMainProject(project);
        }
    }

    /**
     * Check if the given resource is the main resource.
     *
     * @param obj the resource to check.
     * @return {@code true} if it is selected as main resource, {@code
     * false} otherwise.
     */
    public final boolean isMainResource(FileObject obj) {
        // The argument must not be null because equals is called on it; a null result from
        // getMainResource yields false.
        return isMainProject() && obj.equals(getMainResource());
    }

    /**
     * Checks if this project is the selected main project.
     *
     * @return {@code true} if the project is selected main project, {@code
     * false} otherwise.
     */
    protected final boolean isMainProject() {
        // Compares against the current main project on every call, so the result follows later
        // project switches.
        return project.equals(OpenProjects.getDefault().getMainProject());
    }

}
