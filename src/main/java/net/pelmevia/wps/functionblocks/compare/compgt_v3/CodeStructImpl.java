/*
 * Declares COMP_GT's arguments as two ARG_IN CODEVARV3 operands with no ARG_FB field.
 */
package net.pelmevia.wps.functionblocks.compare.compgt_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	/**
	 * The cast throws ClassCastException during construction if inner returns an object that is
	 * not a CODEVARV3; Value2 below is argument 1.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV3 Value1 = inner(new CODEVARV3());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV3 Value2 = inner(new CODEVARV3());

	public String getName() {
		return "COMP_GT";
	}
}
