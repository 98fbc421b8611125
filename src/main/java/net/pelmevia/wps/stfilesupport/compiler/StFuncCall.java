/*
 * One call the statements of an ST file make, in execution order: the function (or the function
 * block of an instance), its arguments keyed by upper-case argument name, where its result goes and
 * the source line.
 */
package net.pelmevia.wps.stfilesupport.compiler;

import java.util.Map;

import net.pelmevia.wps.stfilesupport.compiler.function.StFunction;

public class StFuncCall {

    public final StFunction function;

    public final Map<String, StArgCall> arguments;

    /**
     * Where the result is stored; null for a function block call or a function without result.
     */
    public VarAccess result;

    /**
     * The instance of a function block call, null for a function.
     */
    public final Variable instance;

    public final int line;

    public StFuncCall(StFunction function, Map<String, StArgCall> arguments, VarAccess result, int line) {
        this.function = function;
        this.arguments = arguments;
        this.result = result;
        this.instance = null;
        this.line = line;
    }

    public StFuncCall(Variable instance, Map<String, StArgCall> arguments, int line) {
        this.function = (StFunction) instance.struct;
        this.arguments = arguments;
        this.result = null;
        this.instance = instance;
        this.line = line;
    }
}
