/*
 * The object code of the stack instruction POP of the intermediate code, which drops the top of
 * the stack: a DWORD tagged ARG_FB alone, as it takes no operand.
 */
package net.pelmevia.wps.functionblocks.stack.pop;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @Override
    public String getName() {
        return "POP";
    }
}
