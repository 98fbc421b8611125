/*
 * The object code of the stack instruction LD1 of the intermediate code, which loads TRUE, the
 * power flow of a call, on top of the stack: a DWORD tagged ARG_FB alone, as it takes no operand.
 */
package net.pelmevia.wps.functionblocks.stack.ld1;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @Override
    public String getName() {
        return "LD1";
    }
}
