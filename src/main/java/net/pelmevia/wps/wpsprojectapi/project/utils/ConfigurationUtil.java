/*
 * Helpers for the configuration folders: where the projects live on disk.
 */
package net.pelmevia.wps.wpsprojectapi.project.utils;

import java.io.File;

public class ConfigurationUtil {

    /** Name of the folder below the user's home that holds the configurations. */
    public static final String PROJECTS_ROOT_NAME = "WpsProjects";

    private ConfigurationUtil() {
    }

    /**
     * The folder that holds the user's configurations; it may not exist yet.
     *
     * @return the projects root folder
     */
    public static File getFileProjectsRoot() {
        return new File(System.getProperty("user.home"), PROJECTS_ROOT_NAME);
    }

}
