/*
 * Declares COMP_GE's arguments for the v2 layout: a WORD ARG_FB field and two CODEVARV2 inputs
 * numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compge_v2;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public WORD FB = new WORD(this);

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV2 Value1 = inner(new CODEVARV2());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV2 Value2 = inner(new CODEVARV2());

	/**
	 * Returns the same name as the plain and v3 layouts, so only the package tells them apart.
	 */
	public String getName() {
		return "COMP_GE";
	}
}
