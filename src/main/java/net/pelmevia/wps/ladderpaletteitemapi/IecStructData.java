/*
 * One user function block of a resource with the struct of its declaration.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;

public class IecStructData {

    private final IecStruct iecStruct;

    public IecStructData(IecStruct iecStruct) {
        this.iecStruct = iecStruct;
    }

    public IecStruct getIecStruct() {
        return iecStruct;
    }
}
