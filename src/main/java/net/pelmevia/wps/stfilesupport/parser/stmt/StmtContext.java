/*
 * The state of StatementVisitor: the expression stack (an empty entry, null, stands for a part
 * that had an error), the calls in execution order (the calls an expression needs come before the
 * call that uses them) and the auxiliary variables that hold the results of nested calls.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.stfilesupport.compiler.StArgCall;
import net.pelmevia.wps.stfilesupport.compiler.StFuncCall;
import net.pelmevia.wps.stfilesupport.compiler.VarAccess;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunction;
import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

public class StmtContext {

    /**
     * Prefix of the names of the auxiliary variables.
     */
    public static final String AUX_PREFIX = "_AUX";

    private final LinkedList<Result> stack = new LinkedList<>();

    private final List<StFuncCall> calls = new ArrayList<>();

    private final List<Variable> auxVars = new ArrayList<>();

    private int auxCount;

    /**
     * Pushes an empty entry.
     */
    public Object push() {
        stack.push(null);
        return null;
    }

    public Object push(Data data) {
        return push(new DataResult(data));
    }

    public Object push(VarAccess varAccess) {
        return push(VarResult.create(varAccess));
    }

    /**
     * Records a call of a function whose result goes to a new auxiliary variable, and pushes it.
     */
    public Object push(StFunction function, Map<String, StArgCall> arguments, int line) {
        VarAccess result = null;
        DataType type = function.getResultType();
        if (type == null && function.getResult() != null && !function.getResult().getTypes().isEmpty()) {
            type = function.getResult().getTypes().iterator().next();
        }
        if (function.getResult() != null && type != null) {
            Variable aux = new Variable(AUX_PREFIX + auxCount++, type, null, 0, line, Variable.Modifier.NONE, EnumGroup.LOCAL, null, null);
            auxVars.add(aux);
            result = new VarAccess(aux, null, null, null);
        }
        return push(new StFuncCall(function, arguments, result, line));
    }

    /**
     * Records a ready call and pushes it.
     */
    public Object push(StFuncCall call) {
        calls.add(call);
        return push(new CallResult(call));
    }

    private Object push(Result result) {
        stack.push(result);
        return result;
    }

    public Result pop() {
        return stack.pop();
    }

    /**
     * The call stores its result straight into the target; its auxiliary variable is dropped.
     */
    public void replaceCallResult(StFuncCall call, VarAccess varAccess) {
        if (call.result != null) {
            auxVars.remove(call.result.variable);
        }
        call.result = varAccess;
    }

    public List<StFuncCall> getFlatCalls() {
        return Collections.unmodifiableList(calls);
    }

    public List<Variable> getAuxVars() {
        return Collections.unmodifiableList(auxVars);
    }
}
