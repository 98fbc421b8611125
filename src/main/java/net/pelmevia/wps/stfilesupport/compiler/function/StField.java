/*
 * A named pin of a function or structure: an argument or a member, with the types it takes.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Set;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public abstract class StField {

    protected int pin;

    protected String name;

    protected Set<DataType> types;

    public int getPin() {
        return pin;
    }

    public String getName() {
        return name;
    }

    public Set<DataType> getTypes() {
        return types;
    }
}
