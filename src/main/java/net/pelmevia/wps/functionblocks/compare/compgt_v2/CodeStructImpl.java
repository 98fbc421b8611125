/*
 * Declares COMP_GT's arguments with a WORD as the ARG_FB field and two ARG_IN CODEVARV2 operands
 * numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.compgt_v2;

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
	 * Same name as the DWORD and v3 layouts, so the name alone does not identify which layout is
	 * in use.
	 */
	public String getName() {
		return "COMP_GT";
	}
}
