/*
 * Found in a resource's lookup: gives the struct of a composite data type of that resource (a
 * structure, a function block or a user function block) by its type name.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;

public interface LadderIecStructProvider {

    /**
     * @return the struct of the data type, null when the type is not composite or not known
     */
    IecStruct getInstanceIecStruct(String datatype);
}
