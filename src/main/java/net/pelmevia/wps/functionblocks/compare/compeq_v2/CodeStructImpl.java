/*
 * Declares COMP_EQ's arguments with a WORD rather than a DWORD as the ARG_FB field, plus CODEVARV2
 * operands numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compeq_v2;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public WORD FB = new WORD(this);

	/**
	 * Field initializers run in declaration order, so FB exists before either operand is built.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV2 Value1 = inner(new CODEVARV2());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV2 Value2 = inner(new CODEVARV2());

	public String getName() {
		return "COMP_EQ";
	}
}
