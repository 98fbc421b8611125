/*
 * Lets the compiler treat plain structs and function blocks the same way: members are listed in
 * order or looked up by name.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;

public interface StStruct extends StResource {

    /**
     * Gets all the members inside the struct.
     *
     * @return the list of members
     */
    List<StMember> getMembers();

    /**
     * Finds the member if exists.
     *
     * @param name the member name
     * @return the member, or null if not found
     */
    StMember getMember(String name);

    /**
     * Checks if the member exists.
     *
     * @param name the member name
     * @return true if the member exists, false otherwise
     */
    boolean hasMember(String name);

    /**
     * The implementations shown return a display label, "Function Block" or "Structure".
     */
    String getTypeName();

    /**
     * Returns the IecStruct the members are read from.
     */
    IecStruct getIecStruct();
}
