/*
 * Describes WORD_TO_BCD through annotated public fields: an ARG_IN Value numbered 0, an ARG_OUT
 * Result numbered 1, both built through inner from a CODEVARV2, plus a WORD tagged ARG_FB.
 */
package net.pelmevia.wps.functionblocks.conversion.tobcdw2bcd_v2;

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
    public CODEVARV2 Value = (inner(new CODEVARV2()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVARV2 Result = (inner(new CODEVARV2()));

    @Override
    public String getName() {
        return "WORD_TO_BCD";
    }



}
