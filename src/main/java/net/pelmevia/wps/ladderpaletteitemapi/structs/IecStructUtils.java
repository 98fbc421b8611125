/*
 * Prefixes that mark the data type names of the composite types: a user function block's type is
 * USERFB_PREFIX followed by its name, a structure's type STRUCT_PREFIX followed by its name.
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

public final class IecStructUtils {

    public static final String USERFB_PREFIX = "USERFB_";

    public static final String STRUCT_PREFIX = "STRUCT_";

    private IecStructUtils() {
    }
}
