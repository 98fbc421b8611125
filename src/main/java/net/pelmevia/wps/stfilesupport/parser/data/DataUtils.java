/*
 * Builds constants from ST literal text: decimal, real, boolean, string, based (2#, 8#, 16#) and
 * typed (TYPE#value) literals, and from a value text of a given type (create), as the enumeration
 * values of the palette are written.
 */
package net.pelmevia.wps.stfilesupport.parser.data;

import java.util.EnumSet;
import java.util.Set;

public final class DataUtils {

    private DataUtils() {
    }

    public static Data integer(String image) {
        return DataNumber.untyped(Long.parseLong(image.replace("_", "")));
    }

    public static Data real(String image) {
        return new DataNumber(DataType.REAL, Double.valueOf(image.replace("_", "")));
    }

    public static Data bool(String image) {
        return new Data(DataType.BOOL, "TRUE".equalsIgnoreCase(image) || "1".equals(image));
    }

    /**
     * @param image the literal with its quotes; the escapes $$, $' , $N, $L, $R, $T are resolved
     */
    public static Data string(String image) {
        String text = image.substring(1, image.length() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '$' && i + 1 < text.length()) {
                char e = Character.toUpperCase(text.charAt(++i));
                sb.append(e == 'N' || e == 'L' ? '\n' : e == 'R' ? '\r' : e == 'T' ? '\t' : text.charAt(i));
            } else {
                sb.append(c);
            }
        }
        return new Data(DataType.STRING, sb.toString());
    }

    /**
     * A based literal (16#FF fits the integer types that hold it) or a typed one (INT#5, REAL#1.5,
     * BOOL#TRUE, WORD#16#FF), which has exactly its type.
     */
    public static Data typed(String image) {
        String text = image.replace("_", "").toUpperCase();
        int hash = text.indexOf('#');
        String prefix = text.substring(0, hash);
        if (prefix.matches("\\d+")) {
            long value = Long.parseLong(text.substring(hash + 1), Integer.parseInt(prefix));
            Set<DataType> types = DataNumber.fitting(value);
            types.add(DataType.REAL);
            return new DataNumber(types.stream().sorted(DataType.DATATYPE_COMPARATOR).findFirst().get(), value, types);
        }
        DataType type = DataType.valueOf(prefix);
        String rest = text.substring(hash + 1);
        if (type == DataType.BOOL) {
            return bool(rest);
        }
        Data number = rest.contains("#") ? typed(rest) : (rest.matches("[+-]?\\d+") ? integer(rest.replace("+", "")) : real(rest));
        return new DataNumber(type, (Number) number.convertTo(type).value, EnumSet.of(type));
    }

    /**
     * @param value a value written as in the palette's enumerations (decimal, IEC literal or
     * TRUE/FALSE)
     */
    public static Data create(DataType dataType, String value) {
        String text = value.trim();
        switch (dataType) {
            case BOOL:
                return bool(text);
            case STRING:
                return new Data(DataType.STRING, text.startsWith("'") ? string(text).value : text);
            case REAL:
                return new DataNumber(DataType.REAL, Double.valueOf(text.contains("#") ? text.substring(text.lastIndexOf('#') + 1) : text));
            default:
                Data number = text.contains("#") ? typed(text) : integer(text);
                return number.convertTo(dataType);
        }
    }
}
