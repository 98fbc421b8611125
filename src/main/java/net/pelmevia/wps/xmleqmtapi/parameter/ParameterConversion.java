/*
 * Conversion of a parameter's raw value (the integer the device keeps) to the text shown to the
 * user and back, by the parameter's IEC type, decimal digits and base, and the check of a value
 * against the parameter's limits.
 */
package net.pelmevia.wps.xmleqmtapi.parameter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;

public final class ParameterConversion {

    /** The result of checking a value: valid, or the reason it is refused. */
    public enum VALIDITY_OUTPUT {
        VALID, INVALID_FORMAT, LESS_THAN_MINIMUM, GREATER_THAN_MAXIMUM;

        public boolean isValid() {
            return this == VALID;
        }
    }

    private ParameterConversion() {
    }

    /**
     * @param value the raw value
     * @param datatype the IEC type name (REAL and LREAL keep the bits of the float)
     * @param decimalDigits the digits after the point of a base 10 value
     * @param base 2, 10 or 16
     * @return the text of the value: 1234 with 2 digits gives "12.34", 255 in base 16 "FF"
     */
    public static String toText(long value, String datatype, int decimalDigits, int base) {
        if (isReal(datatype)) {
            return BigDecimal.valueOf(real(value, datatype)).setScale(decimalDigits, RoundingMode.HALF_UP).toPlainString();
        }
        if (base == 16) {
            return Long.toHexString(value).toUpperCase();
        }
        if (base == 2) {
            return Long.toBinaryString(value);
        }
        return BigDecimal.valueOf(value, decimalDigits).toPlainString();
    }

    /**
     * @return the raw value of a text, the reverse of {@link #toText}: "12.3" with 2 digits gives
     * 1230
     * @throws NumberFormatException when the text is no number of that base, or has more digits
     * after the point than the parameter
     */
    public static long toValue(String text, String datatype, int decimalDigits, int base) {
        String t = text.trim();
        if (isReal(datatype)) {
            double real = new BigDecimal(t).setScale(decimalDigits, RoundingMode.HALF_UP).doubleValue();
            return DATATYPES.LREAL.name().equals(datatype) ? Double.doubleToLongBits(real) : Float.floatToIntBits((float) real);
        }
        if (base == 16 || base == 2) {
            return t.startsWith("-") ? Long.parseLong(t, base) : Long.parseUnsignedLong(t, base);
        }
        try {
            return new BigDecimal(t).movePointRight(decimalDigits).longValueExact();
        } catch (ArithmeticException ex) {
            throw new NumberFormatException(text);
        }
    }

    /**
     * @return whether a raw value lies between the parameter's raw limits
     */
    public static VALIDITY_OUTPUT checkLimits(long value, String datatype, long minimum, long maximum) {
        if (isReal(datatype)) {
            double real = real(value, datatype);
            return real < real(minimum, datatype) ? VALIDITY_OUTPUT.LESS_THAN_MINIMUM
                    : real > real(maximum, datatype) ? VALIDITY_OUTPUT.GREATER_THAN_MAXIMUM : VALIDITY_OUTPUT.VALID;
        }
        return value < minimum ? VALIDITY_OUTPUT.LESS_THAN_MINIMUM : value > maximum ? VALIDITY_OUTPUT.GREATER_THAN_MAXIMUM : VALIDITY_OUTPUT.VALID;
    }

    private static double real(long value, String datatype) {
        return DATATYPES.LREAL.name().equals(datatype) ? Double.longBitsToDouble(value) : Float.intBitsToFloat((int) value);
    }

    private static boolean isReal(String datatype) {
        return DATATYPES.REAL.name().equals(datatype) || DATATYPES.LREAL.name().equals(datatype);
    }
}
