/*
 * Exposes a program's active flag for reading and writing, along with its file object and a
 * relative path string.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.openide.filesystems.FileObject;

/**
 * Interface to get and set the active status of a program.
 */
public interface ProgramActiveProvider {

    /**
     * Check program for active status.
     *
     * @return if program has a {@code true} or {@code false} active status
     */
    public boolean isActiveStatus();

    /**
     * Set variable active status.
     *
     * @param activeStatus active status to set.
     */
    public void setActiveStatus(boolean activeStatus);

    public FileObject getFileObject();

    public String getProgramRelativePath();
}
