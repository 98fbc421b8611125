/*
 * The groups a VARIABLE belongs to; a variable stores the constant's name as its group text. The
 * GLOBAL groups live in the resource's global variables, LOCAL, LOCAL_RETAIN, CONSTANT and the
 * VAR_IN, VAR_OUT and VAR_IN_OUT arguments of a user function block in one POU's file, and the
 * groups starting with "_" are made by the compilers only.
 */
package net.pelmevia.wps.xmlladderapi.enums;

public enum EnumGroup {
    GLOBAL,
    GLOBAL_RETAIN,
    GLOBAL_SYSTEM,
    GLOBAL_IO,
    GLOBAL_NETWORK,
    GLOBAL_PARAMETER,
    GLOBAL_LITERAL,
    LOCAL,
    LOCAL_RETAIN,
    CONSTANT,
    VAR_IN,
    VAR_OUT,
    VAR_IN_OUT,
    _VX,
    _STACK,
    _INSTANCECTRL;

    public boolean isGlobal() {
        return name().startsWith("GLOBAL");
    }

    public boolean isLocal() {
        return this == LOCAL || this == LOCAL_RETAIN || this == CONSTANT || isUserFb();
    }

    /**
     * The argument groups of a user function block.
     */
    public boolean isUserFb() {
        return this == VAR_IN || this == VAR_OUT || this == VAR_IN_OUT;
    }

    /**
     * Whether the text is the name of a group, where valueOf would throw for any other text.
     */
    public static boolean isGroup(String name) {
        try {
            valueOf(name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
