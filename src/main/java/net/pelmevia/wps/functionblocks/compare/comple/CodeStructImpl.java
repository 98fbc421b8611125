/*
 * Declares COMP_LE's arguments: a DWORD marked ARG_FB and owned by this struct, then the CODEVAR
 * inputs Value1 and Value2.
 */
package net.pelmevia.wps.functionblocks.compare.comple;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public DWORD FB = new DWORD(this);

	/**
	 * Argument 0; Value2 below is argument 1, and both are passed through inner before use.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVAR Value1 = inner(new CODEVAR());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVAR Value2 = inner(new CODEVAR());

	public String getName() {
		return "COMP_LE";
	}
}
