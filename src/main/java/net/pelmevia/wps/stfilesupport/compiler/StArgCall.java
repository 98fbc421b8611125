/*
 * The value passed for one argument of a call: a variable access or a constant.
 */
package net.pelmevia.wps.stfilesupport.compiler;

import net.pelmevia.wps.stfilesupport.parser.data.Data;

public class StArgCall {

    public final Data value;

    public final VarAccess varAccess;

    public StArgCall(VarAccess varAccess) {
        this.varAccess = varAccess;
        this.value = null;
    }

    public StArgCall(Data value) {
        this.value = value;
        this.varAccess = null;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : String.valueOf(varAccess);
    }
}
