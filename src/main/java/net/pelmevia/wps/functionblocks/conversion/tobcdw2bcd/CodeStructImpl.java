/*
 * Describes WORD_TO_BCD through annotated public fields: an ARG_IN Value numbered 0, an ARG_OUT
 * Result numbered 1, both built through inner, plus a DWORD field tagged ARG_FB.
 */
package net.pelmevia.wps.functionblocks.conversion.tobcdw2bcd;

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
    public CODEVAR Value = (inner(new CODEVAR()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVAR Result = (inner(new CODEVAR()));

    @Override
    public String getName() {
        return "WORD_TO_BCD";
    }



}
