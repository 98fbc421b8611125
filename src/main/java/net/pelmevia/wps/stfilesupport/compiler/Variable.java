/*
 * A variable as the ST compiler sees it: declared in the file, global, or an auxiliary variable
 * holding the result of a call. length is the number of elements of an array or the characters of
 * a STRING (0 for a scalar); struct is the structure or function block of an instance (null for
 * an elementary type).
 */
package net.pelmevia.wps.stfilesupport.compiler;

import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

public class Variable {

    public enum Modifier {
        NONE, CONSTANT, RETAIN
    }

    public final String name;

    public final DataType type;

    public final StStruct struct;

    public final int length;

    public final int line;

    public final Modifier modifier;

    /**
     * The variable group its declaration section gives (LOCAL, VAR_IN, GLOBAL ...).
     */
    public final EnumGroup group;

    /**
     * The initial value as IEC text, null without one.
     */
    public final String initialValue;

    /**
     * The direct address after AT, null without one.
     */
    public final String at;

    public Variable(String name, DataType type, StStruct struct, int length, int line, Modifier modifier,
            EnumGroup group, String initialValue, String at) {
        this.name = name;
        this.type = type;
        this.struct = struct;
        this.length = length;
        this.line = line;
        this.modifier = modifier;
        this.group = group;
        this.initialValue = initialValue;
        this.at = at;
    }
}
