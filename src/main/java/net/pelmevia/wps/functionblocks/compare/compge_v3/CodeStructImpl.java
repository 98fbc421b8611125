/*
 * Declares COMP_GE's arguments for the v3 layout, which has no ARG_FB field: just two CODEVARV3
 * inputs numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compge_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	/**
	 * Each operand is wrapped by inner and cast back to CODEVARV3.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV3 Value1 = inner(new CODEVARV3());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV3 Value2 = inner(new CODEVARV3());

	public String getName() {
		return "COMP_GE";
	}
}
