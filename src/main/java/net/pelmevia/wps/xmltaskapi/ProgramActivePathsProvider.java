/*
 * A program unit that calls other program files: the files it makes active, so that a task that
 * runs it needs them too.
 */
package net.pelmevia.wps.xmltaskapi;

import java.util.List;

public interface ProgramActivePathsProvider {

    /**
     * @return the file names of the blocks the program calls
     */
    List<String> getProgramActivePaths();
}
