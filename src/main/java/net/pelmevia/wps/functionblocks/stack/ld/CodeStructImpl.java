/*
 * The object code of the stack instruction LD of the intermediate code, which loads a BOOL operand
 * on top of the stack: a DWORD tagged ARG_FB and its BOOL operand.
 */
package net.pelmevia.wps.functionblocks.stack.ld;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVAR Value = inner(new CODEVAR());

    @Override
    public String getName() {
        return "LD";
    }
}
