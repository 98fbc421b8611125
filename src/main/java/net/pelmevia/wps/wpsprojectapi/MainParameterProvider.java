package net.pelmevia.wps.wpsprojectapi;

import org.openide.filesystems.FileObject;

/**
 * Interface to select a file object as the main parameter.
 */
public interface MainParameterProvider {

    /**
     * Get the main parameter file object.
     *
     * @return a file object as main parameter, or {@code null} if none is selected as main.
     */
    public FileObject getMainParameter();

    /**
     * Sets the main parameter file object.
     */
    public void setMainParameter(FileObject obj);

    /**
     * Check if the given file object is the main parameter.
     *
     * @param obj the file object to check.
     * @return {@code true} if it is selected as main parameter, {@code false} otherwise.
     */
    public boolean isMainParameter(FileObject obj);
}
