/*
 * Declares COMP_LE's arguments for the v2 layout: a WORD marked ARG_FB and two CODEVARV2 inputs
 * numbered 0 and 1.
 */
package net.pelmevia.wps.functionblocks.compare.comple_v2;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgMode;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FieldArgNumber;

public class CodeStructImpl extends CodeStruct {
	/**
	 * Created with this struct as its constructor argument, before the operands, because
	 * initializers run in declaration order.
	 */
	@FieldArgMode(argmode = "ARG_FB")
	public WORD FB = new WORD(this);

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "0")
	public CODEVARV2 Value1 = inner(new CODEVARV2());

	@FieldArgMode(argmode = "ARG_IN")
	@FieldArgNumber(argnumber = "1")
	public CODEVARV2 Value2 = inner(new CODEVARV2());

	public String getName() {
		return "COMP_LE";
	}
}
