/*
 * Describes one reference to a variable in ST text, optionally through a struct member and an
 * array index, and renders it as the name used in intermediate code. The type comes from the
 * member when one is given, otherwise from the variable.
 */
package net.pelmevia.wps.stfilesupport.compiler;

import net.pelmevia.wps.stfilesupport.compiler.function.StMember;
import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

/**
 * Representa o acesso a uma variável no texto ST.
 */
public class VarAccess {

	/**
	 * A variável.
	 */
	public final Variable variable;

	/**
	 * A estrutura quando aplicável.
	 */
	public final StStruct struct;

	/**
	 * O membro (ou argumento) da estrutura quando aplicável.
	 */
	public final StMember member;

	/**
	 * Tipo do VarAccess.
	 */
	public final DataType type;

	/**
	 * Optional array index, appended in brackets when not null.
	 */
	public final Integer index;

	public VarAccess(Variable variable, StStruct struct, StMember member, Integer index) {
		this.variable = variable;
		this.struct = struct;
		this.member = member;
		this.index = index;
		if (member != null) {
			type = member.getType();
		} else {
			type = variable.type;
		}
	}

	/**
	 * Variable V with a member whose intermediate code is X and index 3 gives "V.X[3]"; the member
	 * name is used when it has no intermediate code.
	 */
	@Override
	public String toString() {
		if (variable == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(variable.name);
		if (member != null) {
			sb.append(".");
			if (member.getIntermediateCode() != null) {
				sb.append(member.getIntermediateCode());
			} else {
				sb.append(member.getName());
			}
		}
		if (index != null) {
			sb.append("[");
			sb.append(index.toString());
			sb.append("]");
		}
		return sb.toString();
	}
}
