/*
 * Immutable global-scope compiled variable built through its Builder: the name and memory record
 * are required, while member and array index are optional. It always reports GLOBAL context, no
 * folder and an empty file name, and forms its compiled name from context, name, member and index.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;

public class GlobalCompiledVar implements CompiledVar {

    private final String name;
    private final String member;
    private final int index;
    private final CodeStruct.CODEVAR codevar;

    /**
     * Member defaults to an empty string and index to -1, the values getCompiledVarName treats as
     * absent.
     */
    public static class Builder {

        private final String name;
        private final CodeStruct.CODEVAR codevar;

        private String member = "";
        private int index = -1;

        public Builder(final String name, final CodeStruct.CODEVAR codevar) {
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

        /**
         * Each build call creates a new object from the builder's current values, so one builder
         * can produce several variables.
         */
        public GlobalCompiledVar build() {
            return new GlobalCompiledVar(this);
        }
    }

    private GlobalCompiledVar(final Builder builder) {
        this.name = builder.name;
        this.member = builder.member;
        this.index = builder.index;
        this.codevar = builder.codevar;
    }

    @Override
    public CONTEXT getContext() {
        return CONTEXT.GLOBAL;
    }

    /**
     * Appends ".member" only when the member is non-empty and "[index]" only when the index is not
     * -1; name "Speed", member "x", index 3 gives "GLOBAL.Speed.x[3]", and the defaults give
     * "GLOBAL.Speed". Index 0 still prints "[0]".
     */
    @Override
    public String getCompiledVarName() {
        return CONTEXT.GLOBAL.name() + "." + getName() + (getMember() == null || getMember().isEmpty() ? "" : "." + getMember())
                + (getArrayIndex() == -1 ? "" : "[" + getArrayIndex() + "]");
    }

    @Override
    public FOLDER getFolder() {
        return FOLDER.NONE;
    }

    @Override
    public String getFileName() {
        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMember() {
        return member;
    }

    @Override
    public int getArrayIndex() {
        return index;
    }

    @Override
    public CodeStruct.CODEVAR getCodeVar() {
        return codevar;
    }
}
