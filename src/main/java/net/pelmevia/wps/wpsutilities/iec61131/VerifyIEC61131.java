/*
 * Checks that a text is one IEC 61131-3 literal, as an initial value of a variable must be: a
 * decimal integer or real number (underscores allowed between digits), a based number 2#, 8# or
 * 16#, TRUE or FALSE, any of these behind an elementary type prefix such as INT# or REAL#, a
 * duration T#/TIME# such as T#1h_30m or T#250ms, or a quoted string '...' (STRING#'...').
 * Keywords and units are matched in any case.
 */
package net.pelmevia.wps.wpsutilities.iec61131;

import java.util.regex.Pattern;

public final class VerifyIEC61131 {

    private static final String TYPES = "BOOL|SINT|INT|DINT|LINT|USINT|UINT|UDINT|ULINT|BYTE|WORD|DWORD|LWORD|REAL|LREAL";
    private static final String DIGITS = "[0-9](_?[0-9])*";
    private static final String NUMBER = "[+-]?" + DIGITS + "(\\." + DIGITS + ")?([eE][+-]?" + DIGITS + ")?";
    private static final String BASED = "2#[01](_?[01])*|8#[0-7](_?[0-7])*|16#[0-9a-fA-F](_?[0-9a-fA-F])*";
    private static final String TIME = "(T|TIME|LT|LTIME)#[+-]?(" + DIGITS + "(\\." + DIGITS + ")?(d|h|ms|m|s|us|ns)_?)+";
    private static final String STRING = "(STRING#)?'([^'$]|\\$.)*'";
    private static final Pattern LITERAL = Pattern.compile(
            "((" + TYPES + ")#)?(" + NUMBER + "|" + BASED + "|TRUE|FALSE)|" + TIME + "|" + STRING,
            Pattern.CASE_INSENSITIVE);

    private VerifyIEC61131() {
    }

    public static boolean isIecValueSintax(String value) {
        return value != null && LITERAL.matcher(value.trim()).matches();
    }
}
