/*
 * Declares COMP_EQ's arguments as annotated fields: an ARG_FB DWORD owned by this struct and two
 * ARG_IN CODEVAR operands, numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compeq;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public DWORD FB = new DWORD(this);

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVAR Value1 = inner(new CODEVAR());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVAR Value2 = inner(new CODEVAR());

	/**
	 * Same name as the v2 and v3 layouts.
	 */
	public String getName() {
		return "COMP_EQ";
	}
}
