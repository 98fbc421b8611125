/*
 * Declares COMP_LE's arguments in the v3 layout: no ARG_FB field, only two CODEVARV3 inputs
 * numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.comple_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV3 Value1 = inner(new CODEVARV3());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV3 Value2 = inner(new CODEVARV3());

	/**
	 * Returns the same name as the other two COMP_LE layouts.
	 */
	public String getName() {
		return "COMP_LE";
	}
}
