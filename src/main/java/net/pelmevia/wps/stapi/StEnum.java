/*
 * The kinds of structured-text files: programs, user function blocks and global-variable files,
 * each with its file extension (with the dot) and the resource folder that holds it.
 */
package net.pelmevia.wps.stapi;

public enum StEnum {

    STP(".stp", "st_program"),
    STF(".stf", "st_userfunctionblock"),
    STV(".stv", "st_globalvariables");

    private final String extension;

    private final String folder;

    StEnum(String extension, String folder) {
        this.extension = extension;
        this.folder = folder;
    }

    public String getExtension() {
        return extension;
    }

    public String getFolder() {
        return folder;
    }

}
