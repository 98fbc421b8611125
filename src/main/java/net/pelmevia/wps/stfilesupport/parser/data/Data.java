/*
 * A constant value of the ST text (a literal or a folded constant expression): its type, its value
 * (Long or Double for numbers, Boolean, or the String between the quotes) and the set of types the
 * constant may take (an untyped 5 fits every integer type and REAL). toString() is the literal as
 * IEC text, strings with their quotes.
 */
package net.pelmevia.wps.stfilesupport.parser.data;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class Data {

    public final DataType type;

    public final Object value;

    public final Set<DataType> types;

    public Data(DataType type, Object value) {
        this(type, value, Collections.singleton(type));
    }

    protected Data(DataType type, Object value, Set<DataType> types) {
        this.type = type;
        this.value = value;
        this.types = Collections.unmodifiableSet(types);
    }

    /**
     * @throws UnsupportedOperationException when the value cannot be of that type
     */
    public Data convertTo(DataType dataType) {
        if (dataType == type) {
            return this;
        }
        throw new UnsupportedOperationException(String.format("%s cannot be converted to %s.", this, dataType));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Data && ((Data) obj).type == type && Objects.equals(((Data) obj).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        if (type == DataType.STRING) {
            return "'" + value + "'";
        }
        if (type == DataType.BOOL) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        return String.valueOf(value);
    }
}
