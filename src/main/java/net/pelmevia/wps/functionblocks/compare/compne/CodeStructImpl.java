/*
 * Describes COMP_NE through annotated public fields: two ARG_IN inputs numbered 0 and 1, each
 * built through inner, plus a DWORD field tagged ARG_FB.
 */
package net.pelmevia.wps.functionblocks.compare.compne;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    /**
     * Carries a mode tag but no FieldArgNumber, and is built with this rather than through inner.
     */
    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVAR Value1 = (inner(new CODEVAR()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVAR Value2 = (inner(new CODEVAR()));

    @Override
    public String getName() {
        return "COMP_NE";
    }



}
