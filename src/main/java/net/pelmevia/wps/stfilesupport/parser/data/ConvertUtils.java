/*
 * Decides the type a constant takes where it is used.
 */
package net.pelmevia.wps.stfilesupport.parser.data;

import java.util.Set;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * The narrowest type that both the constant may take and the place accepts; the narrowest
     * type of the constant when they share none.
     */
    public static DataType finalType(Set<DataType> literalTypes, Set<DataType> argTypes) {
        return literalTypes.stream()
                .filter(argTypes::contains)
                .sorted(DataType.DATATYPE_COMPARATOR)
                .findFirst()
                .orElseGet(() -> literalTypes.stream().sorted(DataType.DATATYPE_COMPARATOR).findFirst().get());
    }
}
