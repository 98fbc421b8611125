/*
 * Describes COMP_NE through annotated public fields: two ARG_IN inputs numbered 0 and 1, each
 * built through inner from a CODEVARV2, plus a WORD field tagged ARG_FB.
 */
package net.pelmevia.wps.functionblocks.compare.compne_v2;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    /**
     * Carries a mode tag but no FieldArgNumber, and is built with this rather than through inner.
     */
    @FieldArgMode(argmode = "ARG_FB")
    public WORD FB = new WORD(this);

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV2 Value1 = (inner(new CODEVARV2()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV2 Value2 = (inner(new CODEVARV2()));

    @Override
    public String getName() {
        return "COMP_NE";
    }



}
