/*
 * Describes a compiled variable by context, source folder, file, name, member and array index,
 * together with its compiler memory record; GlobalCompiledVar is one implementation.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;

public interface CompiledVar {

    /**
     * Scope a compiled variable belongs to; implementations return a fixed value.
     */
    public static enum CONTEXT {

        FIXED, GLOBAL, LOCAL
    }

    /**
     * Source folder kind, each carrying its folder name; NONE has an empty name.
     */
    public static enum FOLDER {

        NONE(""), LADDERDIAGRAM("ladderdiagram"), USERFB("userfb");

        private final String folder;

        FOLDER(final String folder) {
            this.folder = folder;
        }

        public String getFolder() {
            return folder;
        }
    }

    public CONTEXT getContext();

    public String getCompiledVarName();

    public FOLDER getFolder();

    public String getFileName();

    public String getName();

    public String getMember();

    public int getArrayIndex();

    public CodeStruct.CODEVAR getCodeVar();
}
