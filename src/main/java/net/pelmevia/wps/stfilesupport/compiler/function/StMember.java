/*
 * Describes one member of an ST struct or function block: its pin, its name, its intermediate-code
 * name, its default value text and its single DataType.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Collections;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StMember extends StField {

    protected String intermediateCode;
    protected String defaultValue;
    protected DataType type;

    public StMember(int pin,
            String name,
            String intermediateCode,
            String defaultValue,
            DataType type) {
        this.pin = pin;
        this.name = name;
        // The inherited types set always holds exactly this one type.
        this.types = Collections.singleton(type);
        this.intermediateCode = intermediateCode;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getIntermediateCode() {
        return intermediateCode;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public DataType getType() {
        return type;
    }
}
