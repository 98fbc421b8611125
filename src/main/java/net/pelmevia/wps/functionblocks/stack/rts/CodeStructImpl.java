/*
 * The object code of the stack instruction RTS of the intermediate code, which ends the program
 * and returns to the system: a DWORD tagged ARG_FB alone, as it takes no operand.
 */
package net.pelmevia.wps.functionblocks.stack.rts;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @Override
    public String getName() {
        return "RTS";
    }
}
