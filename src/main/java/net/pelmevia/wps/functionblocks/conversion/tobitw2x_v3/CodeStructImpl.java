/*
 * Declares the W2X block's argument layout with no ARG_FB field: only input Value as argument 0
 * and output Result as argument 1, both CODEVARV3 registered through inner.
 */
package net.pelmevia.wps.functionblocks.conversion.tobitw2x_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVARV3 Value = inner(new CODEVARV3());

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVARV3 Result = inner(new CODEVARV3());

    /**
     * The name is a constant, so every instance reports the same block.
     */
    @Override
    public String getName() {
        return "W2X";
    }
}
