/*
 * Declares COMP_EQ's arguments with no ARG_FB field at all, only two ARG_IN CODEVARV3 operands
 * numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compeq_v3;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	/**
	 * The cast fails with ClassCastException if inner returns anything other than a CODEVARV3.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV3 Value1 = inner(new CODEVARV3());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV3 Value2 = inner(new CODEVARV3());

	public String getName() {
		return "COMP_EQ";
	}
}
