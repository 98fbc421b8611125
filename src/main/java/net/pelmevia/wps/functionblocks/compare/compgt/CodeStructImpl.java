/*
 * Declares COMP_GT's arguments as annotated fields: a DWORD tagged ARG_FB and built with this
 * struct passed in, and two CODEVAR inputs.
 */
package net.pelmevia.wps.functionblocks.compare.compgt;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public DWORD FB = new DWORD(this);

	/**
	 * Initialized after FB because field initializers run in declaration order; Value2 follows
	 * with argnumber 1.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVAR Value1 = inner(new CODEVAR());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVAR Value2 = inner(new CODEVAR());

	public String getName() {
		return "COMP_GT";
	}
}
