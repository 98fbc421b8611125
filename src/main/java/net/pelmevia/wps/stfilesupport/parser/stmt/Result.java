/*
 * One entry of the expression stack of StatementVisitor: the types the value may have.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import java.util.Set;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public abstract class Result {

    public final Set<DataType> types;

    protected Result(Set<DataType> types) {
        this.types = types;
    }
}
