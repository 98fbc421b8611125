/*
 * Turns an ordered list of parsed ST function calls into stack-based intermediate code text,
 * tracking stack depth and collecting literal constants as global variables. generateCode walks
 * the calls, opening a new block whenever the source line changes, loads the wire-in value, fills
 * the function's intermediate-code template with pin-ordered arguments, then stores the result and
 * wire-out. Constants are matched against the resource's "$LITERAL" globals or added as new ones,
 * which are written back once at the end. getCode and getStackSize read the output of the last
 * generateCode run, so they must be called after it.
 */
package net.pelmevia.wps.stfilesupport.compiler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.pelmevia.wps.stfilesupport.compiler.function.StArgument;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunctionBlock;
import net.pelmevia.wps.stfilesupport.compiler.function.StMember;
import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.filesystems.FileObject;

public class IntermediateCompiler {

	/**
	 * Consecutive calls that share a line number are grouped under one line block, so the list is
	 * expected in source order.
	 */
	private final List<StFuncCall> calls;

	private final FileObject fileObject;

	private StringBuffer code;

	private int currentLine;

	/**
	 * Current simulated stack depth; it can go below zero if a function decreases more than was
	 * pushed.
	 */
	private int stackSize;

	/**
	 * Highest depth reached during the run, reported by getStackSize.
	 */
	private int stackMax;

	/**
	 * Keyed by tag, seeded from existing globals and extended with each created literal, so a
	 * constant repeated in one run reuses the same tag.
	 */
	private Map<String, VARIABLE> allLiteralVariableMap;

	/**
	 * Holds only the literals created in this run; it is flushed to the global variables once
	 * generation ends.
	 */
	private List<VARIABLE> newLiteralVariableList;

	public IntermediateCompiler(List<StFuncCall> calls, FileObject fileObject) {
		this.calls = Collections.unmodifiableList(calls);
		this.fileObject = fileObject;

	}

	/**
	 * Synchronized because it resets and rebuilds every shared field; cleanStackByLine pops
	 * leftover entries at each line end, while the last line is always cleaned.
	 */
	public synchronized void generateCode(boolean cleanStackByLine) {
		initLiteralVariables();
		code = new StringBuffer();
		currentLine = 0;
		stackSize = 0;
		stackMax = 0;
		append("(*** BEGIN INTERMEDIATE CODE %s ***)", fileObject.getNameExt());
		for (StFuncCall call : calls) {
			// currentLine starts at 0, so the first call always opens a block, and endLine writes
			// nothing while it is still 0.
			if (call.line != currentLine) {
				endLine(cleanStackByLine);
				currentLine = call.line;
				blankLine();
				append("(*** BEGIN LINE: %s ***)", currentLine);
			}
			StMember wirein;
			StMember wireout;
			if (call.function instanceof StFunctionBlock) {
				StFunctionBlock fb = (StFunctionBlock) call.function;
				wirein = fb.getWirein();
				wireout = fb.getWireout();
			} else {
				if (call.function.getWirein() != null) {
					wirein = call.function.getWirein();
				} else {
					wirein = null;
				}
				if (call.function.getWireout() != null) {
					wireout = call.function.getWireout();
				} else {
					wireout = null;
				}
			}
			if (wirein != null) {
				// A constant argument is loaded through its literal variable tag; any other
				// argument is loaded by its text.
				StArgCall wireinArgCall = call.arguments.get(wirein.getName());
				if (wireinArgCall != null) {
					if (wireinArgCall.value != null) {
						VARIABLE literal = getLiteralVariable(wireinArgCall.value.toString(), wireinArgCall.value.type.name());
						appendLD(literal.getTag());
					} else {
						appendLD(wireinArgCall.toString());
					}
				} else {

					// With no argument given, a function block loads its own instance member, and
					// a function that pushes nothing itself gets LD1 so the call has an operand.
					if (call.function instanceof StFunctionBlock) {
						appendLD(String.format("%s.%s", call.instance.name, wirein.getIntermediateCode()));
					} else {
						if (call.function.getIncreaseStack() < 1) {
							appendLD1();

						}

					}
				}
			} else {

				if (call.function.getIncreaseStack() < 1) {
					appendLD1();
				}
			}

			// Increase is applied before decrease so stackMax sees the peak: from depth 1 with
			// increase 1 and decrease 2, depth goes 2 then 0 and stackMax becomes 2.
			addStack(call.function.getIncreaseStack());
			addStack(-call.function.getDecreaseStack());
			List<Object> arguments = new ArrayList<>();
			// When present, the instance name fills template placeholder {0}, shifting the
			// pin-ordered arguments up by one.
			if (call.instance != null) {
				arguments.add(call.instance.name);
			}
			List<StArgument> argumentsListSortedByPin = new ArrayList<>(call.function.getIcodeArguments());
			argumentsListSortedByPin.sort((arg1, arg2) -> arg1.getPin() - arg2.getPin());
			for (StArgument argFunc : argumentsListSortedByPin) {
				// Identity comparison: the result slot takes the call's result text instead of a
				// passed argument.
				if (argFunc == call.function.getResult()) {
					arguments.add(String.format("%s", call.result));
				} else {
					// Call arguments are keyed by upper-case name.
					StArgCall argCall = call.arguments.get(argFunc.getName().toUpperCase());
					if (argCall != null) {
						if (argCall.value != null && argFunc.hasVarType(argCall.value.type)) {
							Data data = argCall.value;
							VARIABLE literal = getLiteralVariable(data.toString(), data.type.name());
							arguments.add(literal.getTag());
						} else {
							// An enumeration matches when the IEC-converted argument equals its
							// second element, and is emitted as "second=first".
							if (argCall.value != null && argFunc.getEnumetations() != null) {
								boolean matched = false;
								for (String[] enumeration : argFunc.getEnumetations()) {
									if (ConverterIEC61131.fromIecFormat(argCall.toString()).equals(enumeration[1])) {
										arguments.add(enumeration[1] + "=" + enumeration[0]);
										matched = true;
									}
								}
								if (!matched) {
									arguments.add(argCall.toString());
								}
							} else {
								arguments.add(argCall.toString());
							}
						}

					} else if (call.instance != null) {
						// A function block falls back to its own instance member, while a plain
						// function gets the text "null".
						arguments.add(String.format("%s.%s", call.instance.name, argFunc.getName()));
					} else {
						arguments.add("null");
					}
				}
			}

			// Necessário para tornar a chamada correta
			if (call.function.getName().equals("FB_ST_ARRAYCOPY") && arguments.get(1).equals("null") && arguments.get(2).equals("null") && arguments.get(3).equals("null")) {
				// Positions 1 to 3 must exist here; both start offsets become a BYTE literal 0 and
				// the length becomes a WORD literal of the struct member size (for a dotted name,
				// the part after the first dot) or of the variable length.
				VARIABLE literalPositionZero = getLiteralVariable("0", "BYTE");
				arguments.set(1, literalPositionZero.getTag());
				arguments.set(2, literalPositionZero.getTag());
				if (call.arguments.get("VAR_SRC").toString().contains(".")) {
					String[] splittedName = call.arguments.get("VAR_SRC").toString().split("\\.");
					VARIABLE literalSize = getLiteralVariable(Integer.toString(call.arguments.get("VAR_SRC").varAccess.struct.getIecStruct().getArgumentSize(splittedName[1]).intValue()), "WORD");
					arguments.set(3, literalSize.getTag());
				} else {
					VARIABLE literalSize = getLiteralVariable(Integer.toString(call.arguments.get("VAR_SRC").varAccess.variable.length), "WORD");
					arguments.set(3, literalSize.getTag());
				}
			}
			// Necessário para "compilar" chamadas onde os arguimentos indiretos STR e "" são deixados de fora
			if (call.function.getName().equals("FB_STR_COPY") && arguments.get(1).equals("null") && arguments.get(2).equals("null")) {
				// Position 1 becomes a BYTE literal 1 and position 2 the string size: the variable
				// length, or the constant's text length minus its two quotes, so 'ABC' gives 3.
				VARIABLE literalPositionZero = getLiteralVariable("1", "BYTE");
				arguments.set(1, literalPositionZero.getTag());
				VARIABLE literalSize;
				if (call.arguments.get("STR").varAccess != null) {
					literalSize = getLiteralVariable(Integer.toString(call.arguments.get("STR").varAccess.variable.length), "BYTE");
				} else {
					literalSize = getLiteralVariable(Long.toString(call.arguments.get("STR").value.toString().chars().count() - 2), "BYTE");
				}

				arguments.set(2, literalSize.getTag());
			}

			// MessageFormat fills the {n} placeholders and append emits the resulting text as is.
			append("%s", MessageFormat.format(call.function.getIntermediateCode(), arguments.toArray()));

			// A result not consumed by the template is stored with ST, which pops one stack entry.
			if (call.function.getResult() != null && !call.function.getIcodeArguments().contains(call.function.getResult())) {
				appendST(call.result.toString());

			}
			// Wire-out is stored only when both wires exist and the call passed an argument for
			// it.
			if (wirein != null && wireout != null) {

				StArgCall wireoutArgCall = call.arguments.get(wireout.getName());
				if (wireoutArgCall != null) {
					if (wireoutArgCall.value != null) {
						VARIABLE literal = getLiteralVariable(wireoutArgCall.value.toString(), wireoutArgCall.value.type.name());
						appendST(literal.getTag());
					} else {
						appendST(wireoutArgCall.toString());
					}
				}
			}
		}
		// Always cleaned, so the program ends with an empty stack before RTS.
		endLine(true);
		blankLine();
		append("(*** RETURN TO SYSTEM ***)");
		append("RTS");
		blankLine();
		append("(*** END INTERMEDIATE CODE %s ***)", fileObject.getNameExt());

		updateLiteralVariables();
	}

	private void addStack(int increase) {
		stackSize += increase;
		if (stackSize > stackMax) {
			stackMax = stackSize;
		}
	}

	private void endLine(boolean clean) {
		if (currentLine > 0) {
			if (clean) {
				cleanStack();
			}
			append("(*** END LINE: %s ***)", currentLine);
		}
	}

	private void append(String format, Object... args) {
		// Each "=%" is doubled so String.format prints it literally instead of reading it as a
		// conversion, as in emitted "name=value" pairs.
		code.append(String.format(format.replaceAll("=%", "=%%"), args));
		blankLine();
	}

	private void blankLine() {
		code.append(System.lineSeparator());
	}

	private void cleanStack() {
		// Pops until depth reaches 0; a negative depth emits nothing.
		while (stackSize > 0) {
			appendPOP();
		}
	}

	private void appendLD1() {
		addStack(1);
		append("LD1");
	}

	private void appendLD(String varName) {
		addStack(1);
		append("LD(%s)", varName);
	}

	private void appendST(String varName) {
		addStack(-1);
		append("ST(%s)", varName);
	}

	private void appendPOP() {
		addStack(-1);
		append("POP");
	}

	public String getCode() {
		return code.toString();
	}

	public int getStackSize() {
		return stackMax;
	}

	private void initLiteralVariables() {
		Resource resource = Resource.fileOwnerQuery(fileObject);
		GlobalVariables globalVariables = resource.getLookup().lookup(GlobalVariables.class);
		// Only tags starting with "$LITERAL" are kept; Collectors.toMap throws if two globals
		// share a tag.
		allLiteralVariableMap = globalVariables.getVARIABLE().stream().filter(var -> var.getTag().startsWith("$LITERAL")).collect(Collectors.toMap(var -> var.getTag(), Function.identity()));
		newLiteralVariableList = new ArrayList<>();
	}

	private void updateLiteralVariables() {
		if (!newLiteralVariableList.isEmpty()) {
			Resource resource = Resource.fileOwnerQuery(fileObject);
			GlobalVariables globalVariables = resource.getLookup().lookup(GlobalVariables.class);
			globalVariables.addVariableAllNoFirePropertyChange(newLiteralVariableList);
		}
	}

	/**
	 * Returns the first known literal whose datatype and initial value both match exactly,
	 * creating one otherwise.
	 */
	public VARIABLE getLiteralVariable(String value, String type) {
		return allLiteralVariableMap.values().stream().
				filter(var -> var.getDatatype().contentEquals(type)).
				filter(var -> var.getInitialvalue().contentEquals(value)).
				findFirst().orElseGet(() -> createLiteralVariable(value, type));
	}

	private VARIABLE createLiteralVariable(String value, String type) {

		// Takes the lowest free suffix: with $LITERAL0 and $LITERAL1 taken, the new tag is
		// $LITERAL2.
		int suffix = 0;
		String tag = "$LITERAL0";
		while (allLiteralVariableMap.containsKey(tag)) {
			suffix++;
			tag = String.format("$LITERAL%1$d", suffix);
		}

		VARIABLE var = new VARIABLE();
		var.setTag(tag);
		var.setGroup(EnumGroup.GLOBAL_LITERAL.name());
		var.setDatatype(type);
		var.setInitialvalue(value);
		var.setAt("");
		var.setAddress("");
		var.setBit("");
		// A STRING literal's size is its text length minus the two quotes.
		if (type.equalsIgnoreCase("STRING")) {
			var.setSize(Long.toString(value.chars().count() - 2));
		}
		allLiteralVariableMap.put(var.getTag(), var);
		newLiteralVariableList.add(var);
		return var;
	}

}
