/*
 * Declares COMP_GE's arguments as annotated fields: an ARG_FB DWORD that receives this struct as
 * owner, and two ARG_IN CODEVAR operands.
 */
package net.pelmevia.wps.functionblocks.compare.compge;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	@FieldArgMode(argmode = "ARG_FB")
	public DWORD FB = new DWORD(this);

	/**
	 * Argument numbers are given as strings, "0" here and "1" on Value2.
	 */
	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVAR Value1 = inner(new CODEVAR());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVAR Value2 = inner(new CODEVAR());

	public String getName() {
		return "COMP_GE";
	}
}
