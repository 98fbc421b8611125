/*
 * The elementary data types of the ST language, named as in the variable files and the palette of
 * the device (valueOf turns those texts into a type). Each has a kind (bit, signed or unsigned
 * integer, bit string, real, string) and a size; compatibleTypes gives the types a value of some
 * types may be used as without an explicit conversion.
 */
package net.pelmevia.wps.stfilesupport.parser.data;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum DataType {

    BOOL(Kind.BIT, 1),
    SINT(Kind.SIGNED, 8),
    INT(Kind.SIGNED, 16),
    DINT(Kind.SIGNED, 32),
    USINT(Kind.UNSIGNED, 8),
    UINT(Kind.UNSIGNED, 16),
    UDINT(Kind.UNSIGNED, 32),
    BYTE(Kind.BITS, 8),
    WORD(Kind.BITS, 16),
    DWORD(Kind.BITS, 32),
    REAL(Kind.REAL, 32),
    STRING(Kind.STRING, 8);

    enum Kind {
        BIT, SIGNED, UNSIGNED, BITS, REAL, STRING
    }

    /**
     * Smaller types first; of one size, signed before unsigned before bit strings. The first type
     * of a sorted list is the narrowest one a value can have.
     */
    public static final Comparator<DataType> DATATYPE_COMPARATOR = Comparator
            .comparingInt((DataType t) -> t.kind == Kind.STRING ? Integer.MAX_VALUE : t.bits)
            .thenComparingInt(t -> t.kind.ordinal());

    final Kind kind;

    final int bits;

    DataType(Kind kind, int bits) {
        this.kind = kind;
        this.bits = bits;
    }

    /**
     * True for the integer kinds (signed, unsigned and bit strings).
     */
    boolean isInteger() {
        return kind == Kind.SIGNED || kind == Kind.UNSIGNED || kind == Kind.BITS;
    }

    long min() {
        return kind == Kind.SIGNED ? -(1L << (bits - 1)) : 0;
    }

    long max() {
        return kind == Kind.SIGNED ? (1L << (bits - 1)) - 1 : (1L << bits) - 1;
    }

    /**
     * The types themselves and every type they widen to implicitly: a signed integer to the
     * larger signed integers and REAL, an unsigned integer to the larger unsigned and signed
     * integers and REAL, a bit string to the larger bit strings.
     */
    public static Set<DataType> compatibleTypes(List<DataType> types) {
        Set<DataType> compatible = EnumSet.noneOf(DataType.class);
        for (DataType type : types) {
            compatible.add(type);
            for (DataType other : values()) {
                if (other.bits > type.bits && type.isInteger()
                        && (other.kind == type.kind
                        || (type.kind == Kind.UNSIGNED && other.kind == Kind.SIGNED)
                        || (type.kind != Kind.BITS && other.kind == Kind.REAL))) {
                    compatible.add(other);
                }
            }
        }
        return compatible;
    }
}
