/*
 * Turns IEC 61131-3 literals into the plain text that the compilers parse: a based number such as
 * 16#FF, 8#17 or 2#1010 becomes its decimal value, TRUE and FALSE become 1 and 0, underscores
 * between digits are dropped, a type prefix such as INT# or REAL# is removed, a duration T#/TIME#
 * becomes its milliseconds, and STRING#'x' becomes 'x'. Any other text (names, IP addresses) comes
 * back unchanged. For a signed integer datatype, a based number that only fits the type's width
 * as a bit pattern (INT 16#FFFF) gives the negative value of that pattern (-1).
 */
package net.pelmevia.wps.wpsutilities.iec61131;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConverterIEC61131 {

    private static final Pattern TYPED = Pattern.compile("([A-Za-z]+)#(.*)");
    private static final Pattern BASED = Pattern.compile("([+-]?)(2|8|16)#([0-9A-Fa-f_]+)");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?[0-9][0-9_]*(\\.[0-9_]+)?([eE][+-]?[0-9]+)?");
    private static final Pattern TIME_PART = Pattern.compile("([0-9][0-9_]*(?:\\.[0-9_]+)?)(d|h|ms|m|s|us|ns)_?",
            Pattern.CASE_INSENSITIVE);
    /**
     * Signed integer types; the type at index i is 8 << i bits wide.
     */
    private static final List<String> SIGNED = Arrays.asList("SINT", "INT", "DINT", "LINT");

    private ConverterIEC61131() {
    }

    public static String fromIecFormat(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        Matcher typed = TYPED.matcher(text);
        if (typed.matches()) {
            String literal = typed.group(2);
            switch (typed.group(1).toUpperCase(Locale.ROOT)) {
                case "T":
                case "TIME":
                case "LT":
                case "LTIME":
                    String milliseconds = milliseconds(literal);
                    return (milliseconds == null) ? value : milliseconds;
                case "STRING":
                    return literal;
                default:
                    return fromIecFormat(literal);
            }
        }
        Matcher based = BASED.matcher(text);
        if (based.matches()) {
            try {
                BigInteger number = new BigInteger(based.group(3).replace("_", ""), Integer.parseInt(based.group(2)));
                return ("-".equals(based.group(1)) ? number.negate() : number).toString();
            } catch (NumberFormatException ex) {
                return value;
            }
        }
        if (text.equalsIgnoreCase("TRUE")) {
            return "1";
        }
        if (text.equalsIgnoreCase("FALSE")) {
            return "0";
        }
        if (DECIMAL.matcher(text).matches()) {
            return text.replace("_", "");
        }
        return value;
    }

    public static String valueFromIecFormat(String datatype, String value) {
        String text = fromIecFormat(value);
        int signed = SIGNED.indexOf(datatype);
        if (signed >= 0 && BASED.matcher(value.trim().replaceFirst("^[A-Za-z]+#", "")).matches()) {
            int bits = 8 << signed;
            try {
                BigInteger number = new BigInteger(text);
                if (number.signum() > 0 && number.bitLength() == bits) {
                    return number.subtract(BigInteger.ONE.shiftLeft(bits)).toString();
                }
            } catch (NumberFormatException ex) {
                return text;
            }
        }
        return text;
    }

    /**
     * "1h_30m" gives 5400000 and "-250ms" gives -250; null when the text is no duration.
     */
    private static String milliseconds(String literal) {
        boolean negative = literal.startsWith("-");
        String text = (negative || literal.startsWith("+")) ? literal.substring(1) : literal;
        if (text.isEmpty()) {
            return null;
        }
        Matcher part = TIME_PART.matcher(text);
        double milliseconds = 0;
        int end = 0;
        while (end < text.length()) {
            part.region(end, text.length());
            if (!part.lookingAt()) {
                return null;
            }
            milliseconds += Double.parseDouble(part.group(1).replace("_", "")) * unit(part.group(2));
            end = part.end();
        }
        return String.valueOf(Math.round(negative ? -milliseconds : milliseconds));
    }

    private static double unit(String unit) {
        switch (unit.toLowerCase(Locale.ROOT)) {
            case "d":
                return 86_400_000;
            case "h":
                return 3_600_000;
            case "m":
                return 60_000;
            case "s":
                return 1_000;
            case "us":
                return 0.001;
            case "ns":
                return 0.000_001;
            default:
                return 1;
        }
    }
}
