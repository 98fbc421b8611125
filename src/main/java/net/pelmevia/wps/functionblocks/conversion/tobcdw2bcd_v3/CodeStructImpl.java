/*
 * Describes WORD_TO_BCD through annotated public fields: an ARG_IN Value numbered 0, an ARG_OUT
 * Result numbered 1, both built through inner from a CODEVARV3.
 */
package net.pelmevia.wps.functionblocks.conversion.tobcdw2bcd_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV3 Value = (inner(new CODEVARV3()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVARV3 Result = (inner(new CODEVARV3()));

    @Override
    public String getName() {
        return "WORD_TO_BCD";
    }



}
