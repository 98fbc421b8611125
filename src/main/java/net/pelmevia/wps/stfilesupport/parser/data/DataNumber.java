/*
 * A numeric constant: a Long for the integer types, a Double for REAL. Its types are all the types
 * whose range holds the value (and REAL); convertTo gives the same number in another of them.
 */
package net.pelmevia.wps.stfilesupport.parser.data;

import java.util.EnumSet;
import java.util.Set;

public class DataNumber extends Data {

    public DataNumber(DataType type, Number value) {
        super(type, value instanceof Double ? (Object) value : (Object) value.longValue(), typesOf(type, value));
    }

    DataNumber(DataType type, Number value, Set<DataType> types) {
        super(type, value, types);
    }

    /**
     * An integer value typed by its narrowest type: 5 is SINT, fits every integer type and REAL.
     */
    static DataNumber untyped(long value) {
        Set<DataType> types = fitting(value);
        types.add(DataType.REAL);
        DataType type = types.stream().sorted(DataType.DATATYPE_COMPARATOR).findFirst().get();
        return new DataNumber(type, value, types);
    }

    private static Set<DataType> typesOf(DataType type, Number value) {
        return EnumSet.of(type);
    }

    static Set<DataType> fitting(long value) {
        Set<DataType> types = EnumSet.noneOf(DataType.class);
        for (DataType t : DataType.values()) {
            if (t.isInteger() && value >= t.min() && value <= t.max()) {
                types.add(t);
            }
        }
        return types;
    }

    public boolean isReal() {
        return value instanceof Double;
    }

    public double doubleValue() {
        return ((Number) value).doubleValue();
    }

    public long longValue() {
        return ((Number) value).longValue();
    }

    @Override
    public Data convertTo(DataType dataType) {
        if (dataType == DataType.REAL) {
            return new DataNumber(DataType.REAL, doubleValue());
        }
        if (!isReal() && dataType.isInteger() && longValue() >= dataType.min() && longValue() <= dataType.max()) {
            return new DataNumber(dataType, longValue());
        }
        return super.convertTo(dataType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataNumber) {
            DataNumber other = (DataNumber) obj;
            return other.type == type && (isReal() ? other.doubleValue() == doubleValue() : other.longValue() == longValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(doubleValue());
    }

    @Override
    public String toString() {
        return isReal() ? Double.toString(doubleValue()) : Long.toString(longValue());
    }
}
