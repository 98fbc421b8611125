/*
 * Immutable local-scope compiled variable built through its Builder, which requires folder, file
 * name, variable name and memory record and leaves member and array index optional. It offers the
 * same accessors as CompiledVar without implementing that interface, so it cannot be passed where
 * a CompiledVar is expected. Its compiled name starts with LOCAL and leaves out folder and file,
 * and toString returns that name.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;

public class LocalCompiledVar {

    private final CompiledVar.FOLDER folder;
    private final String filename;
    private final String name;
    private final String member;
    private final int index;
    private final CodeStruct.CODEVAR codevar;

    /**
     * Member defaults to "" and index to -1, the values getCompiledVarName treats as absent.
     */
    public static class Builder {

        private final CompiledVar.FOLDER folder;
        private final String filename;
        private final String name;
        private final CodeStruct.CODEVAR codevar;

        private String member = "";
        private int index = -1;

        public Builder(final CompiledVar.FOLDER folder, final String filename, final String name, final CodeStruct.CODEVAR codevar) {
            this.folder = folder;
            this.filename = filename;
            this.name = name;
            this.codevar = codevar;
        }

        public Builder member(final String member) {
            this.member = member;
            return this;
        }

        public Builder index(final int index) {
            this.index = index;
            return this;
        }

        public LocalCompiledVar build() {
            return new LocalCompiledVar(this);
        }
    }

    private LocalCompiledVar(final Builder builder) {
        this.folder = builder.folder;
        this.filename = builder.filename;
        this.name = builder.name;
        this.member = builder.member;
        this.index = builder.index;
        this.codevar = builder.codevar;
    }

    public CompiledVar.CONTEXT getContext() {
        return CompiledVar.CONTEXT.LOCAL;
    }

    /**
     * Example: name "Timer", no member, index 0 gives "LOCAL.Timer[0]"; name "Timer", member "q"
     * and the default index give "LOCAL.Timer.q". Variables with the same name in different files
     * get equal compiled names, since folder and filename are not part of the name.
     */
    public String getCompiledVarName() {
        return CompiledVar.CONTEXT.LOCAL.name() + "." + getName() + (getMember() == null || getMember().isEmpty() ? "" : "." + getMember())
                + (getArrayIndex() == -1 ? "" : "[" + getArrayIndex() + "]");
    }

    @Override
    public String toString() {
        return getCompiledVarName();
    }

    /**
     * Folder and file name are kept only for callers to read; they play no part in the compiled
     * name or in toString.
     */
    public CompiledVar.FOLDER getFolder() {
        return folder;
    }

    public String getFileName() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public String getMember() {
        return member;
    }

    public int getArrayIndex() {
        return index;
    }

    public CodeStruct.CODEVAR getCodeVar() {
        return codevar;
    }
}
