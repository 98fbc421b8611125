/*
 * A variable access on the expression stack.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import java.util.Collections;
import java.util.Set;

import net.pelmevia.wps.stfilesupport.compiler.VarAccess;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class VarResult extends Result {

    public final VarAccess varAccess;

    /**
     * Protected so CallResult can pass its own type set; other code builds instances through
     * create.
     */
    protected VarResult(VarAccess varAccess, Set<DataType> types) {
        super(types);
        this.varAccess = varAccess;
    }

    public static VarResult create(VarAccess varAccess) {
        // An untyped variable gives an empty set rather than null, so readers can test isEmpty().
        // A typed one gives a one-element set, such as {INT}.
        return new VarResult(varAccess, varAccess.type == null ? Collections.emptySet() : Collections.singleton(varAccess.type));
    }
}
