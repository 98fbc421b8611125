/*
 * Declares the R2X block's argument layout as annotated fields: a DWORD tagged ARG_FB, input Value
 * as argument 0 and output Result as argument 1, both CODEVAR.
 */
package net.pelmevia.wps.functionblocks.conversion.tobitr2x;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {

    @FieldArgMode(argmode = "ARG_FB")
    public DWORD FB = new DWORD(this);

    /**
     * The argument numbers are given as the strings "0" and "1", not as ints, and FB carries none.
     */
    @FieldArgNumber(argnumber = "0")
    @FieldArgMode(argmode = "ARG_IN")
    public CODEVAR Value = inner(new CODEVAR());

    @FieldArgNumber(argnumber = "1")
    @FieldArgMode(argmode = "ARG_OUT")
    public CODEVAR Result = inner(new CODEVAR());

    @Override
    public String getName() {
        return "R2X";
    }
}
