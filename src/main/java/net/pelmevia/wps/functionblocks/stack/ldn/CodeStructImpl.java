/*
 * The object code of the stack instruction LDN of the intermediate code, which loads the negation
 * of a BOOL operand on top of the stack: a DWORD tagged ARG_FB and its BOOL operand.
 */
package net.pelmevia.wps.functionblocks.stack.ldn;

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
        return "LDN";
    }
}
