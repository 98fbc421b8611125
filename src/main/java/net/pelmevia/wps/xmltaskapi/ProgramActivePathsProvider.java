/*
 * Names of the program files that a program calls (its active paths), asked of a program's node,
 * e.g. the ST program controller lists the files of the blocks it calls.
 */
package net.pelmevia.wps.xmltaskapi;

import java.util.List;

public interface ProgramActivePathsProvider {

    List<String> getProgramActivePaths();
}
