/*
 * Describes COMP_NE through two annotated public fields, the ARG_IN inputs Value1 and Value2,
 * numbered 0 and 1 and each built through inner from a fresh CODEVARV3, with no ARG_FB field
 * declared.
 */
package net.pelmevia.wps.functionblocks.compare.compne_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV3 Value1 = (inner(new CODEVARV3()));

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV3 Value2 = (inner(new CODEVARV3()));

    @Override
    public String getName() {
        return "COMP_NE";
    }



}
