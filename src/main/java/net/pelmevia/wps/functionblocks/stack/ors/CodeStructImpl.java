/*
 * The object code of the stack instruction ORS of the intermediate code, which ors the two values
 * on top of the stack into one: a DWORD tagged ARG_FB alone, as it takes no operand.
 */
package net.pelmevia.wps.functionblocks.stack.ors;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @Override
    public String getName() {
        return "ORS";
    }
}
