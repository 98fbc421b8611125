/*
 * Declares the arguments of the single-input code struct that getName reports as NEG: a DWORD
 * tagged ARG_FB, one CODEVAR input numbered 0 and a CODEVAR output numbered 1.
 */
package net.pelmevia.wps.functionblocks.math.basicneg;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVAR Value = inner(new CODEVAR());

    /**
     * With only one input, the output takes number 1 rather than the 2 used by the two-input
     * structs.
     */
    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVAR Result = inner(new CODEVAR());

    @Override
    public String getName() {
        return "NEG";
    }
}
