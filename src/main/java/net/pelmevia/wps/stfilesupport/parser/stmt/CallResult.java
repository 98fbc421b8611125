/*
 * The result of a call on the expression stack: the auxiliary variable that receives it (null for
 * a call without result), so that an enclosing call or assignment reads it from there.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import java.util.Collections;
import java.util.Set;

import net.pelmevia.wps.stfilesupport.compiler.StFuncCall;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class CallResult extends VarResult {

    public final StFuncCall call;

    CallResult(StFuncCall call, Set<DataType> types) {
        super(call.result, types);
        this.call = call;
    }

    CallResult(StFuncCall call) {
        this(call, call.result == null || call.result.type == null ? Collections.emptySet() : Collections.singleton(call.result.type));
    }
}
