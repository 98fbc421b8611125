/*
 * Describes B2X through two annotated public fields, an ARG_IN Value numbered 0 and an ARG_OUT
 * Result numbered 1, each built through inner from a fresh CODEVARV3, with no ARG_FB field
 * declared.
 */
package net.pelmevia.wps.functionblocks.conversion.tobitb2x_v3;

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
        return "B2X";
    }



}
