/*
 * Performs semantic checking of Structured Text statement trees and turns each valid statement
 * into function calls. Each expression visit leaves one Result on the StmtContext stack: a
 * literal, a variable access, a pending call, or an empty entry after an error. Assignments and
 * call statements pop those entries, check types, literal use, enumerations and array lengths
 * against the called function's arguments, and report problems through addError. Operators become
 * calls to library functions found through FuncUtils, with stack variants used when both operands
 * are BOOL. The collected calls, auxiliary variables and the source lines where each variable is
 * used are read back afterwards through getStmts, getAuxVars and getVarsLines.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stfilesupport.compiler.StArgCall;
import net.pelmevia.wps.stfilesupport.compiler.StFuncCall;
import net.pelmevia.wps.stfilesupport.compiler.VarAccess;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.compiler.function.FuncUtils;
import net.pelmevia.wps.stfilesupport.compiler.function.StArgument;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunction;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunctionBlock;
import net.pelmevia.wps.stfilesupport.compiler.function.StMember;
import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;
import net.pelmevia.wps.stfilesupport.controller.StGlobalVariablesController;
import net.pelmevia.wps.stfilesupport.parser.data.ConvertUtils;
import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataNumber;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAddExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAndExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAssignStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeBitStrLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeBoolLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeCharLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeEqualExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeExpression;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCall;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCallStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeIntLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeIterationStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeMultExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeOperation;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeOrExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeParamAssign;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeParamInOutAssign;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeParamOutAssign;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodePowerExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodePrimaryExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeRealLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeReturnStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSelectionStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSizeExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeUnaryExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarAccess;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecls;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeXorExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.SimpleNode;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;
import net.pelmevia.wps.stfilesupport.parser.jcc.Token;
import net.pelmevia.wps.stfilesupport.parser.util.ExprUtils;
import net.pelmevia.wps.stfilesupport.parser.util.SemanticVisitor;
import net.pelmevia.wps.stfilesupport.utils.StUtils;
import net.pelmevia.wps.stfilesupport.utils.StVarUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.VariableListProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.filesystems.FileObject;

public class StatementVisitor extends SemanticVisitor {

    /**
     * Keyed case-insensitively, so an identifier written in any letter case finds the same
     * variable; local variables passed to the constructor override globals of the same name.
     */
    private final Map<String, Variable> variables;
    /**
     * Holds the expression result stack shared by all visit methods and collects the calls
     * produced; every visit that can fail still pushes an entry so the callers' pops stay aligned.
     */
    private final StmtContext ctx;
    /**
     * Maps the upper-cased text of each variable access or function block instance to the set of
     * source lines where it appears.
     */
    private final Map<String, Set<Integer>> varsLines;

    public final FileObject fileObject;

    public StatementVisitor(FileObject fileObject, Map<String, Variable> variables) {
        this.fileObject = fileObject;
        this.ctx = new StmtContext();
        this.varsLines = new HashMap<>();

        // Global variables are read from the project that owns the file; the two lookups must both
        // resolve for the stream below to run.
        Resource resource = Resource.fileOwnerQuery(fileObject);
        GlobalVariables globalVariables = resource.getLookup().lookup(GlobalVariables.class);
        VariableListProvider stGlobalVariables = resource.getLookup().lookup(StGlobalVariablesController.class);

        List<VARIABLE> initialVariables = new ArrayList<>();
        initialVariables.addAll(globalVariables.getInitialvalueVARIABLE());

        // Global tags starting with "$" are dropped before conversion; Collectors.toMap throws
        // IllegalStateException if two remaining globals share a name.
        Map<String, Variable> vars = StVarUtils.getAllGlobalVariables(globalVariables, stGlobalVariables, initialVariables).stream()
                .filter((var) -> (!var.getTag().startsWith("$")))
                .map((var) -> StVarUtils.toVariable(var, fileObject))
                .collect(Collectors.toMap(v -> v.name, Function.identity()));

        // Putting the caller's variables last lets a local declaration replace a global with the
        // same name.
        vars.putAll(variables);
        // The TreeMap with CASE_INSENSITIVE_ORDER is what makes later containsKey and get calls
        // ignore letter case.
        this.variables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.variables.putAll(Collections.unmodifiableMap(vars));
        // Applied again here so a local also replaces a global whose name differs only in letter
        // case.
        this.variables.putAll(variables);
    }

    /**
     * Declarations are skipped entirely: children are not visited, so they add nothing to the
     * stack or to the collected calls.
     */
    @Override
    public Object visit(NodeVarDecls node, Object data) {
        return null;
    }

    @Override
    public Object visit(NodeAssignStmt node, Object data) {
        // Children are visited in order, so the target access is pushed first and the expression
        // second; the pops below take them in reverse.
        super.visit(node, data);

        Result exprResult = ctx.pop();
        VarResult varResult = (VarResult) ctx.pop();

        // Either side may be an empty entry after an error already reported while visiting it, so
        // nothing more is reported here.
        if (varResult == null || exprResult == null) {
            return null;
        }

        if (exprResult instanceof VarResult) {
            VarResult varResult1 = (VarResult) exprResult;
            if (varResult1.varAccess == null)
                return null;
            VarAccess varAccess = ((VarResult) exprResult).varAccess;

            // A struct member target accepts an array source only when the struct declares a
            // positive argument size for that member; otherwise the array would have nowhere to
            // go.
            if (varResult.varAccess.struct != null && varAccess.variable.length > 0) {
                if (varResult.varAccess.struct.getIecStruct().getArgumentSize(varResult.varAccess.member.getName()) <= 0) {
                    addError(StUtils.createError(StError.Type.SEMANTIC, "Must assign an array..", fileObject, node.getNodeExpression()));
                    return null;
                }
            } else if (varAccess.variable.length > 0 && varAccess.variable.type != DataType.STRING && varAccess.index == null) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "Cannot assign an array, it should be assigned index by index..", fileObject, node.getNodeExpression()));
                return null;
            }
        }

        // Type compatibility is decided by checkAssign, which widens the expression's types first;
        // for example a call to a function without a result has no types and is reported as
        // "void".
        if (!checkAssign(varResult.types, exprResult)) {
            String expected = typesToString(varResult.types);
            String found = typesToString(exprResult.types);
            String msg = String.format("Expected %s for assign, but found %s on expression", expected, found);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return null;
        }

        // Only reached when every check passed, so assign can assume a non-null target access.
        assign(exprResult, varResult.varAccess, node);

        return null;
    }

    /**
     * Checks whether a literal or a variable is allowed for the argument; a null argument or
     * result counts as passing so earlier errors are not repeated.
     */
    private boolean checkAssignLiteral(StArgument argument, Result result, SimpleNode node) {
        if (argument == null || result == null)
            return true;

        if (result instanceof DataResult) {
            // A literal fails only when its types match none of the argument's literal types and
            // the argument is not an input; input arguments accept any literal that passed the
            // general type check.
            if (!checkAssign(argument.getLitTypes(), result) && !argument.isIn()) {

                String msg = String.format("Argument '%s' not expect literal value.", argument.getName());
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                return false;
            }

        } else {
            // Non-literal results, such as variables or calls, must match the argument's variable
            // types.
            if (!checkAssign(argument.getVarTypes(), result)) {
                String msg = String.format("Argument '%s' expect literal value.", argument.getName());
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                return false;
            }
        }

        return true;
    }

    /**
     * True when the declared types share at least one member with the result's compatible types;
     * an empty result type set always gives false.
     */
    private boolean checkAssign(Set<DataType> types, Result result) {
        return hasIntersection(types, compatibleResultTypes(result));
    }

    /**
     * For a call the declared result of the called function decides the types, not the types
     * stored on the Result; a function without a result yields an empty set.
     */
    private Set<DataType> resultTypes(Result result) {
        Set<DataType> resultTypes = result.types;
        if (result instanceof CallResult) {
            CallResult callResult = (CallResult) result;
            if (callResult.call.function.getResult() == null)
                resultTypes = Collections.emptySet();
            else
                resultTypes = callResult.call.function.getResult().getTypes();
        }

        return resultTypes;
    }

    /**
     * Widens the result types through DataType.compatibleTypes so that, for instance, a literal of
     * one numeric type can match an argument declared with another compatible one.
     */
    private Set<DataType> compatibleResultTypes(Result result) {
        return DataType.compatibleTypes(new ArrayList<>(resultTypes(result)));
    }

    /**
     * Only literal values are checked, and only for arguments that declare enumerations; variables
     * and calls pass unchecked.
     */
    private boolean checkAssignEnumetations(StArgument argument, Result result, SimpleNode node) {
        if (argument == null || argument.getEnumetations() == null || !(result instanceof DataResult)) {
            return true;
        }

        // The literal is converted to the first type the argument's set yields, and each
        // enumeration value is parsed into that same type so equals compares like with like.
        DataType dataType = argument.getTypes().stream().findFirst().get();
        DataResult dataResult = (DataResult) result;

        Data tmpDataSet = null;
        try {
            // A failed conversion leaves dataSet null, which makes found false and reports the
            // value as not expected instead of letting the exception escape.
            tmpDataSet = dataResult.data.convertTo(dataType);
        } catch (UnsupportedOperationException e) {
            // value cannot be converted to the argument type; reported as not expected below
        }
        Data dataSet = tmpDataSet;

        List<String[]> enuns = argument.getEnumetations();
        // Each enumeration entry is a pair whose second element is the value and first element the
        // label; only the value is compared.
        boolean found = dataSet != null && enuns.stream()
                .map((it) -> DataUtils.create(dataType, it[1]))
                .filter((it) -> it.equals(dataSet))
                .findFirst()
                .isPresent();

        if (!found) {
            // Builds the hint list; entries {"A","1"} and {"B","2"} give "'1' for A; '2' for B."
            String expected = enuns.stream()
                    .map((it) -> String.format("'%s' for %s", it[1], it[0]))
                    .collect(Collectors.joining("; ", "", "."));
            String msg = String.format("Value '%s' not expected for argument. Use one of the expected values: %s",
                    dataResult.data.value,
                    expected);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return false;
        }

        return true;
    }

    /**
     * Compares the array length of the passed value with the argument's arrayMin and arrayMax;
     * literals and calls count as length 0.
     */
    private boolean checkAssignArray(StArgument argument, Result result, SimpleNode node) {
        if (argument == null || result == null) {
            return true;
        }

        int resultLength = 0;
        if (result instanceof VarResult) {
            VarResult varResult = (VarResult) result;
            VarAccess varAccess = varResult.varAccess;

            // A dotted access names a struct member, and its length comes from the struct's
            // declared argument size for the part after the first dot.
            if (varAccess.toString().contains(".")) {
                String[] memberName = varAccess.toString().split("\\.");

                resultLength = varAccess.struct
                        .getIecStruct()
                        .getArgumentSize(memberName[1]);

            } else if (varAccess.index == null && varAccess.variable.type != DataType.STRING) {
                resultLength = varAccess.variable.length;
            }
        }

        // With arrayMin 1, a scalar gives length 0 and fails here with the clearer "expect an
        // array" message before the general range check.
        if (resultLength == 0 && argument.getArrayMin() > 0) {
            String msg = String.format("Argument '%s' expect an array.", argument.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return false;
        }

        // An argument with arrayMax 0 takes only scalars, so any positive length is refused here.
        if (resultLength > 0 && argument.getArrayMax() == 0) {
            String msg = String.format("Argument '%s' don't expect an array.", argument.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return false;
        }

        // Catches the remaining mismatches; with arrayMin 2 and arrayMax 8, a length of 10 or of 1
        // fails, while 2 through 8 pass.
        if (resultLength < argument.getArrayMin() || resultLength > argument.getArrayMax()) {
            String msg = String.format("Argument '%s' expects an array length between '%s' and '%s'.", argument.getName(), argument.getArrayMin(), argument.getArrayMax());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return false;
        }

        return true;
    }

    /**
     * Turns a checked assignment into a call that writes the target; the boolean result is not
     * used by visit(NodeAssignStmt).
     */
    private boolean assign(Result exprResult, VarAccess varAccess, SimpleNode node) {
        // A function call result is not copied; the pending call is redirected so its output goes
        // straight into the target access.
        if (exprResult instanceof CallResult) {
            CallResult callResult = (CallResult) exprResult;
            ctx.replaceCallResult(callResult.call, varAccess);
            return true;
        }

        VarResult varResult;
        try {
            // A literal source is not a VarResult, so the cast fails and a VarResult built from
            // the target is used instead, letting the length test below look at the target for
            // both sides.
            varResult = (VarResult) exprResult;
        } catch (Exception ex) {
            varResult = VarResult.create(varAccess);
        }

        StFunction assignFunc;
        // A scalar BOOL to scalar BOOL assignment always uses the stack FB_STORE function rather
        // than a type-based search.
        if (exprResult.types.contains(DataType.BOOL)
                && varAccess.type == DataType.BOOL
                && varAccess.variable.length <= 0
                && varResult.varAccess.variable.length <= 0) {
            assignFunc = FuncUtils.getByStack().get("FB_STORE");
        } else {
            assignFunc = FuncUtils.findCompatible(fileObject, varAccess, varResult, new ArrayList<>(resultTypes(exprResult)));
            // A found function is accepted when it has exactly one argument or is FB_ST_ARRAYCOPY
            // or FB_STR_COPY; anything else, or no match at all, is reported as unsupported.
            if (assignFunc == null || assignFunc.getArguments().size() != 1 && !assignFunc.getName().equals("FB_ST_ARRAYCOPY") && !assignFunc.getName().equals("FB_STR_COPY")) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "Unsuported assign operation.", fileObject, node));
                return false;
            }
        }

        Map<String, StArgCall> arguments = new HashMap<>();

        // The source value always goes into the function's first argument, keyed in upper case
        // like every other argument map here.
        StArgument srcFuncArg = assignFunc.getArguments().get(0);
        arguments.put(srcFuncArg.getName().toUpperCase(), getArgument(exprResult, exprResult.types));

        // Pushing the call hands it to the context with the target as destination; the pop right
        // after leaves no result on the stack for the statement.
        ctx.push(new StFuncCall(assignFunc, arguments, varAccess, node.jjtGetFirstToken().beginLine));
        ctx.pop();

        return true;
    }

    @Override
    public Object visit(NodeFuncCallStmt node, Object data) {
        // The call's result is popped so a call statement leaves the stack as it found it, and it
        // is returned to the caller.
        super.visit(node, data);
        return ctx.pop();
    }

    @Override
    public Object visit(NodeIterationStmt node, Object data) {
        // The children are not visited, so an unsupported statement pushes nothing and produces no
        // calls.
        addError(StUtils.createError(StError.Type.SEMANTIC, "Iteration statements is not yet supported.", fileObject, node));
        return null;
    }

    @Override
    public Object visit(NodeSelectionStmt node, Object data) {
        addError(StUtils.createError(StError.Type.SEMANTIC, "Selection statements is not yet supported.", fileObject, node));
        return null;
    }

    @Override
    public Object visit(NodeReturnStmt node, Object data) {
        addError(StUtils.createError(StError.Type.SEMANTIC, "Return statement is not yet supported.", fileObject, node));
        return null;
    }

    @Override
    public Object visit(NodeExpression node, Object data) {
        // The expression levels below all share visitTryCalc, so each level either folds to a
        // constant or is visited normally.
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeOrExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeXorExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeAndExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeEqualExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeSizeExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeAddExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodeMultExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    @Override
    public Object visit(NodePowerExpr node, Object data) {
        return visitTryCalc(node, data);
    }

    /**
     * When ExprUtils.canCalc says the whole subtree can be computed now, its value is pushed as
     * one literal and the children are never visited, so no operator calls are made for it.
     */
    private Object visitTryCalc(NodePrimaryExpr node, Object data) {
        if (ExprUtils.canCalc(node)) {
            return ctx.push(node.calc());
        }

        return super.visit(node, data);
    }

    /**
     * The node holds the right operand as its child; the left operand was already pushed by the
     * preceding sibling, which is why two entries are popped after visiting.
     */
    @Override
    public Object visit(NodeOperation node, Object data) {
        StFunction operationFunc = getCompoundFunction(node.getOPERATOR());

        // Popping the left operand and pushing an empty entry keeps one stack entry for the whole
        // operation, even though the right side is never visited.
        if (operationFunc == null) {
            addError(StUtils.createError(StError.Type.SEMANTIC, "Unsuported operation.", fileObject, node.jjtGetFirstToken()));
            ctx.pop();
            return ctx.push();
        }

        super.visit(node, data);

        Result rightValue = ctx.pop();
        Result leftValue = ctx.pop();

        // An operand that already failed yields an empty entry without a second error.
        if (leftValue == null || rightValue == null) {
            return ctx.push();
        }

        // When both operands may be BOOL, the stack function of the same name replaces the general
        // one if FuncUtils.getByStack has it.
        if (leftValue.types.contains(DataType.BOOL) && rightValue.types.contains(DataType.BOOL)) {
            Map<String, StFunction> stackFuncs = FuncUtils.getByStack();
            if (stackFuncs.containsKey(operationFunc.getName().toUpperCase())) {
                operationFunc = stackFuncs.get(operationFunc.getName().toUpperCase());
            }
        }

        boolean hasError = false;
        if (!hasIntersection(operationFunc.getArguments().get(0).getTypes(), leftValue.types)) {
            // The left-side error is marked from the first token of the grandparent node up to
            // this operator, so the span covers the left operand.
            Token firstToken = ((SimpleNode) node.jjtGetParent().jjtGetParent()).jjtGetFirstToken();
            Token lastToken = node.jjtGetFirstToken();
            String expectedTypesMsg = typesToString(operationFunc.getArguments().get(0).getTypes());
            String foundTypesMsg = typesToString(leftValue.types);
            String msg = String.format("Expected %s for left operator, but found %s on expression", expectedTypesMsg, foundTypesMsg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, firstToken, lastToken));
            hasError = true;
        }
        // Both sides are checked before returning so each mismatch gets its own message.
        if (!hasIntersection(operationFunc.getArguments().get(1).getTypes(), rightValue.types)) {
            String expectedTypesMsg = typesToString(operationFunc.getArguments().get(1).getTypes());
            String foundTypesMsg = typesToString(rightValue.types);
            String msg = String.format("Expected %s for right operator, but found %s on expression", expectedTypesMsg, foundTypesMsg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            hasError = true;
        }

        if (hasError) {
            return ctx.push();
        }

        Map<String, StArgCall> arguments = new HashMap<>();
        StArgument leftFuncArg = operationFunc.getArguments().get(0);
        StArgument rightFuncArg = operationFunc.getArguments().get(1);

        // Argument names are upper-cased so the map keys match the lookups made elsewhere, such as
        // the missing-argument check for function blocks.
        arguments.put(leftFuncArg.getName().toUpperCase(),
                getArgument(leftValue, leftFuncArg.getTypes()));
        arguments.put(rightFuncArg.getName().toUpperCase(),
                getArgument(rightValue, rightFuncArg.getTypes()));

        // Pushes the operator call as the result of this expression so an enclosing operation or
        // assignment can use it.
        return ctx.push(operationFunc, arguments, node.jjtGetFirstToken().beginLine);
    }

    /**
     * A variable becomes an access argument, and a numeric literal is converted to the type
     * ConvertUtils.finalType picks from its own types and the argument's; any other result kind,
     * such as a call, yields null here.
     */
    private StArgCall getArgument(Result result, Set<DataType> datatypes) {
        if (result == null) {
            return null;
        }

        StArgCall argument = null;

        if (result instanceof VarResult) {
            VarResult varResult = (VarResult) result;
            argument = new StArgCall(varResult.varAccess);
        }

        if (result instanceof DataResult) {
            DataResult dataResult = (DataResult) result;
            if (dataResult.data instanceof DataNumber) {
                DataType finalType = ConvertUtils.finalType(dataResult.types, datatypes);
                argument = new StArgCall(dataResult.data.convertTo(finalType));
            } else {
                // Non-numeric literals are passed unchanged.
                argument = new StArgCall(dataResult.data);
            }
        }

        return argument;
    }

    @Override
    public Object visit(NodeUnaryExpr node, Object data) {
        StFunction operationFunc = getUnaryFunction(node.getOPERATOR());

        // Unary plus (PLUS) is accepted without a library function; every other unary operator must map
        // to a one-argument function with a result.
        if (operationFunc == null && node.getOPERATOR() != StParserConstants.PLUS) {
            addError(StUtils.createError(StError.Type.SEMANTIC, "Unsuported operation.", fileObject, node.jjtGetFirstToken()));
            return ctx.push();
        }

        super.visit(node, data);

        // For unary plus the operand's entry is left on the stack untouched and becomes the
        // value of the whole unary expression.
        if (node.getOPERATOR() == StParserConstants.PLUS) {
            return null;
        }

        Result value = ctx.pop();

        if (value == null) {
            return ctx.push();
        }

        // As with binary operations, a BOOL operand switches to the stack variant of the function
        // when one exists with the same name.
        if (value.types.contains(DataType.BOOL)) {
            Map<String, StFunction> stackFuncs = FuncUtils.getByStack();
            if (stackFuncs.containsKey(operationFunc.getName().toUpperCase())) {
                operationFunc = stackFuncs.get(operationFunc.getName().toUpperCase());
            }
        }

        // The unary function's only argument must share a type with the operand.
        if (!hasIntersection(operationFunc.getArguments().get(0).getTypes(), value.types)) {
            String expectedTypesMsg = typesToString(operationFunc.getArguments().get(0).getTypes());
            String foundTypesMsg = typesToString(value.types);
            String msg = String.format("Expected %s for right operator, but found %s on expression", expectedTypesMsg, foundTypesMsg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return ctx.push();
        }

        Map<String, StArgCall> arguments = new HashMap<>();
        StArgument funcArg = operationFunc.getArguments().get(0);
        arguments.put(funcArg.getName().toUpperCase(), getArgument(value, funcArg.getTypes()));

        // The single operand goes into the function's only argument.
        return ctx.push(operationFunc, arguments, node.jjtGetFirstToken().beginLine);
    }

    @Override
    public Object visit(NodeVarAccess node, Object data) {
        // Children are visited first, so any expressions nested inside the access are handled
        // before the variable itself is checked.
        super.visit(node, data);

        boolean isAssign = node.getASSIGN();
        String varName = node.getNodeIdentifier().getNAME();
        String varImg = node.getNodeIdentifier().jjtGetFirstToken().image;
        // The lookup ignores letter case; varImg keeps the spelling written in the source for the
        // message.
        if (!variables.containsKey(varName)) {
            String msg = String.format("Cannot find variable '%s'.", varImg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return ctx.push();
        }

        Variable var = variables.get(varName);

        VarAccess varAccess;
        if (var.struct == null) {
            // A plain variable cannot use member access, and a CONSTANT variable cannot be an
            // assignment target.
            if (node.hasAccess()) {
                String msg = String.format("Variable '%s' is not a struct.", varImg);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node.getAccess()));
                return ctx.push();
            } else if (isAssign && var.modifier == Variable.Modifier.CONSTANT) {
                String msg = String.format("Variable '%s' is constant.", varImg);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                return ctx.push();
            }

            // STRING variables carry a length but are treated as scalars, so indexing them is
            // refused just like indexing a non-array.
            if (var.length <= 0 || var.type == DataType.STRING) {
                if (node.getINDEX() != null) {
                    String msg = String.format("Variable '%s' is not array.", varImg);
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                    return ctx.push();
                }
            } else {
                if (node.getINDEX() != null) {
                    // Indexes run from 0 to length minus 1; with length 4, index 3 is accepted and
                    // index 4 reported out of range.
                    if (node.getINDEX() >= var.length) {
                        String msg = String.format("Array index out of range for variable '%s'.", varImg);
                        addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                        return ctx.push();
                    }
                }
            }

            varAccess = new VarAccess(var, null, null, node.getINDEX());
        } else {
            // An instance whose type name is "structure" is pushed as a whole with no member, and
            // its use is not recorded in varsLines.
            if (var.struct.getTypeName().toLowerCase().equals("structure")) {
                varAccess = new VarAccess(var, var.struct, null, null);
                return ctx.push(varAccess);
            }

            // Any other struct instance, such as a function block, must be accessed through one of
            // its members.
            if (!node.hasAccess()) {
                String msg = String.format("Variable '%s' is a instance of %s '%s'. Expected access parameter.", varImg, var.struct.getTypeName().toLowerCase(), var.struct.getName());
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                return ctx.push();
            }

            String accessName = node.getAccess().getNAME();
            String accessImg = node.getAccess().jjtGetFirstToken().image;
            if (!var.struct.hasMember(accessName)) {
                String msg = String.format("'%s' is not a field of '%s' %s.", accessImg, var.struct.getName(), var.struct.getTypeName().toLowerCase());
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node.getAccess()));
                return ctx.push();
            }

            StMember member = var.struct.getMember(accessName);
            varAccess = new VarAccess(var, var.struct, member, null);
        }

        // Upper-casing the access text makes "Motor.Speed" and "MOTOR.SPEED" share one entry.
        String varAccessKey = varAccess.toString().toUpperCase();

        if (!varsLines.containsKey(varAccessKey)) {
            varsLines.put(varAccessKey, new HashSet<>());
        }

        // Records the line of the identifier token, so repeated uses on one line count once.
        varsLines.get(varAccessKey).add(node.getNodeIdentifier().jjtGetFirstToken().beginLine);
        return ctx.push(varAccess);
    }

    @Override
    public Object visit(NodeFuncCall node, Object data) {
        String funcName = node.getNodeIdentifier().getNAME();

        // A name that matches a variable is treated as a function block instance call; only
        // otherwise is it looked up as a function.
        if (variables.containsKey(funcName)) {
            Variable instance = variables.get(funcName);
            return visitFunctionBlockCall(node, instance);
        }

        return visitFunctionCall(node);
    }

    private Object visitFunctionCall(NodeFuncCall node) {
        String funcName = node.getNodeIdentifier().getNAME();
        String funcImg = node.getNodeIdentifier().jjtGetFirstToken().image;
        // Functions are looked up per file through FuncUtils, by the name from the identifier
        // node.
        StFunction function = FuncUtils.find(fileObject, funcName);

        if (function == null) {
            String msg = String.format("Cannot find function '%s'.", funcImg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node.getNodeIdentifier()));
            return ctx.push();
        }

        // A function block type used directly by name has no instance data, so it must be called
        // through a variable instead.
        if (function instanceof StStruct) {
            String msg = String.format("Function block '%s' requires an instance to call.", funcImg);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return ctx.push();
        }

        int numParams = node.getNumNodeParamAssign();
        boolean hasError = false;
        // Case-insensitive keys let a formal name match its argument whatever the letter case.
        Map<String, StArgCall> arguments = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        boolean hasFormalAssignments = false;
        boolean hasNonFormalAssignments = false;

        for (int i = 0; i < numParams; i++) {
            NodeParamAssign paramAssign = node.getNodeParamAssign(i);

            StArgument argument;
            // Named parameters and positional parameters may not be mixed; the first style seen
            // wins, and each parameter in the other style is reported and skipped.
            if (paramAssign.hasNodeParamInOutAssign()) {
                hasFormalAssignments = true;
                if (hasNonFormalAssignments) {
                    String msg = String.format("There are already non formal assignments to function '%s'.", function.getName());
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                    continue;
                }

                if (hasErrorOnFormalFunctionInvocations(paramAssign.getNodeParamInOutAssign(), function, null)) {
                    continue;
                }

                String argName = paramAssign.getNodeParamInOutAssign().getNodeIdentifier().getNAME();
                // getArgumentOrConnect resolves the name given in the call;
                // hasErrorOnFormalFunctionInvocations has already reported names it cannot
                // resolve.
                argument = function.getArgumentOrConnect(argName);
            } else {
                hasNonFormalAssignments = true;
                if (function.getArguments().size() < 1) {
                    String msg = String.format("Function '%s' hasn't parameters.", function.getName());
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                    continue;
                }

                if (hasFormalAssignments) {
                    String msg = String.format("There are already formal assignments to function '%s'.", function.getName());
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                    continue;
                }

                // Positional parameters map by position, so the i-th expression goes to the i-th
                // declared argument.
                argument = function.getArguments().get(i);

                // The count must match exactly; with two declared arguments, a call with one or
                // three positional parameters stops at its first positional parameter with a
                // single error.
                if (numParams != function.getArguments().size()) {
                    String msg = String.format("Expected '%s' parameters for function '%s'.", function.getArguments().size(), funcImg);
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
                    return ctx.push();
                }
            }

            // Visiting the parameter node pushes the value of its expression, which is popped at
            // once.
            paramAssign.jjtAccept(this, null);

            Result exprResult = ctx.pop();

            // An empty entry means the expression already reported its own error.
            if (exprResult == null) {
                continue;
            }

            // The specific checks run only after the general type check passes, and they stop at
            // the first failing one.
            if (!checkAssign(argument.getTypes(), exprResult)) {
                String expected = typesToString(argument.getTypes());
                String found = typesToString(exprResult.types);
                // The parameter number is reported 1-based, so the first parameter shows as 1.
                String msg = String.format("Expected %s for parameter %s, but found %s on expression", expected, i + 1, found);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                hasError = true;
            } else {
                if (!checkAssignLiteral(argument, exprResult, paramAssign)) {
                    hasError = true;
                } else if (!checkAssignEnumetations(argument, exprResult, paramAssign)) {
                    hasError = true;
                } else if (!checkAssignArray(argument, exprResult, paramAssign)) {
                    hasError = true;
                }
            }

            // The argument is stored even after an error, but hasError makes the call be dropped
            // below.
            arguments.put(argument.getName().toUpperCase(), getArgument(exprResult, argument.getTypes()));
        }

        // Any argument error drops the whole call and leaves an empty entry in its place.
        if (hasError) {
            return ctx.push();
        }

        return ctx.push(function, arguments, node.jjtGetFirstToken().beginLine);
    }

    /**
     * Handles calls on a variable whose struct must be a StFunctionBlock; all parameters must be
     * named.
     */
    private Object visitFunctionBlockCall(NodeFuncCall node, Variable instance) {
        if (instance.struct == null) {
            addError(StUtils.createError(StError.Type.SEMANTIC, "Cannot find function block.", fileObject, node.getNodeIdentifier()));
            return ctx.push();
        }

        if (!(instance.struct instanceof StFunctionBlock)) {
            String msg = String.format("'%s' is not a function block.", instance.struct.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node.getNodeIdentifier()));
            return ctx.push();
        }

        StFunctionBlock function = (StFunctionBlock) instance.struct;
        boolean hasError = false;
        Map<String, StArgCall> arguments = new HashMap<>();

        int numParams = node.getNumNodeParamAssign();
        for (int i = 0; i < numParams; i++) {
            NodeParamAssign paramAssign = node.getNodeParamAssign(i);

            if (!paramAssign.hasNodeParamInOutAssign()) {
                String msg = String.format("Expected named parameter for function block '%s'.", function.getName());
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                continue;
            }

            boolean isOutOperator = false;
            if (paramAssign.getNodeParamInOutAssign().jjtGetNumChildren() > 1) {
                isOutOperator = paramAssign.getNodeParamInOutAssign().jjtGetChild(1).getClass().equals(NodeParamOutAssign.class);
            }

            NodeParamInOutAssign nodeParamInOutAssign = paramAssign.getNodeParamInOutAssign();
            // Parameters whose names or directions fail the formal checks are skipped without
            // visiting their expressions.
            if (!hasErrorOnFormalFunctionInvocations(nodeParamInOutAssign, function, instance)) {
                StArgument argument = function.getArgumentOrConnect(nodeParamInOutAssign.getNodeIdentifier().getNAME());

                paramAssign.jjtAccept(this, null);
                Result exprResult = ctx.pop();

                if (exprResult == null) {
                    continue;
                }

                if (!checkAssign(argument.getTypes(), exprResult)) {
                    String expected = typesToString(argument.getTypes());
                    String found = typesToString(exprResult.types);
                    String argImg = nodeParamInOutAssign.getNodeIdentifier().jjtGetFirstToken().image;
                    String msg = String.format("Expected %s for argument %s, but found %s on expression", expected, argImg, found);
                    addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, paramAssign));
                    hasError = true;
                } else {
                    // Unlike visitFunctionCall, a failed specific check skips storing this
                    // argument; later parameters are still checked.
                    if (!checkAssignLiteral(argument, exprResult, paramAssign)) {
                        hasError = true;
                        continue;
                    }

                    if (!checkAssignEnumetations(argument, exprResult, paramAssign)) {
                        hasError = true;
                        continue;
                    }

                    if (!checkAssignArray(argument, exprResult, paramAssign)) {
                        hasError = true;
                        continue;
                    }
                }

                // Once any argument has failed, no further arguments are stored, since the call is
                // dropped anyway.
                if (!hasError) {
                    arguments.put(argument.getName().toUpperCase(), getArgument(exprResult, argument.getTypes()));
                }
            }
        }

        if (hasError) {
            return ctx.push();
        }

        List<String> missingArgs = new ArrayList<>();
        // Every icode argument not assigned in the call is required when it has no variable types
        // or is not a member of the block; members with variable types may be left out.
        if (function.getIcodeArguments() != null) {
            for (StArgument arg : function.getIcodeArguments()) {
                if (!arguments.containsKey(arg.getName().toUpperCase())) {
                    if ((arg.getVarTypes().isEmpty() || !function.hasMember(arg.getName()))) {
                        missingArgs.add(arg.getName());
                    }
                }
            }
        }

        if (!missingArgs.isEmpty()) {
            // All missing names are reported in one message, for example "Arguments are required:
            // A, B.".
            String msgArgs = missingArgs.stream().collect(Collectors.joining(", "));
            String msg = String.format("Arguments are required: %s.", msgArgs);
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node));
            return ctx.push();
        }

        // The instance name is recorded like a variable access, keyed in upper case with the line
        // of the call.
        String instanceName = instance.name.toUpperCase();
        if (!varsLines.containsKey(instanceName)) {
            varsLines.put(instanceName, new HashSet<>());
        }

        varsLines.get(instanceName).add(node.jjtGetFirstToken().beginLine);
        // The call is built around the instance variable rather than a function, so it runs on
        // that instance's data.
        return ctx.push(new StFuncCall(instance, arguments, node.jjtGetFirstToken().beginLine));
    }

    /**
     * Reports the first problem with a named parameter: unknown name, wrong direction for the
     * assignment operator used, or, for plain functions only, naming the function's result.
     */
    private boolean hasErrorOnFormalFunctionInvocations(NodeParamInOutAssign nodeParamInOutAssign, StFunction function, Variable instance) {
        boolean hasError = false;
        // The word used in messages depends on whether an instance was passed, which is how
        // function block calls are told apart.
        String strFunction = "function";
        if (instance != null) {
            strFunction = "function block";
        }
        String argImg = nodeParamInOutAssign.getNodeIdentifier().jjtGetFirstToken().image;
        String argName = nodeParamInOutAssign.getNodeIdentifier().getNAME();
        StArgument argument = function.getArgumentOrConnect(argName);

        boolean isOutOperator = false;
        // The second child of the parameter node decides direction: a NodeParamOutAssign there
        // marks an output assignment.
        if (nodeParamInOutAssign.jjtGetNumChildren() > 1) {
            isOutOperator = nodeParamInOutAssign.jjtGetChild(1).getClass().equals(NodeParamOutAssign.class);
        }

        if (argument == null) {
            String msg = String.format("Parameter '%s' is not available on '%s' '%s'.", argImg, strFunction, function.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, nodeParamInOutAssign.getNodeIdentifier()));
            hasError = true;
        } else if (!argument.isIn() & !isOutOperator) {
            String msg = String.format("Parameter '%s' is not input argument on '%s' '%s'.", argImg, strFunction, function.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, nodeParamInOutAssign.getNodeIdentifier()));
            hasError = true;
        } else if (argument.isIn() & isOutOperator) {
            String msg = String.format("Parameter '%s' is not output argument on '%s' '%s'.", argImg, strFunction, function.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, nodeParamInOutAssign.getNodeIdentifier()));
            hasError = true;
        } else if (instance == null && function.getResult() != null && function.getResult().getName().equalsIgnoreCase(argName)) {
            String msg = String.format("Parameter '%s' is the result argument on '%s' '%s'.", argImg, strFunction, function.getName());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, nodeParamInOutAssign.getNodeIdentifier()));
            hasError = true;
        }
        return hasError;
    }

    @Override
    public Object visit(NodeCharLiteral node, Object data) {
        // Literals compute their own value and push it as a literal result.
        return ctx.push(node.calc());
    }

    @Override
    public Object visit(NodeBoolLiteral node, Object data) {
        return ctx.push(node.calc());
    }

    @Override
    public Object visit(NodeBitStrLiteral node, Object data) {
        return ctx.push(node.calc());
    }

    @Override
    public Object visit(NodeRealLiteral node, Object data) {
        return ctx.push(node.calc());
    }

    @Override
    public Object visit(NodeIntLiteral node, Object data) {
        return ctx.push(node.calc());
    }

    /**
     * Returns the two-argument function with a result for a binary operator, or null when the name
     * is unknown, has no result type, or has another arity; callers report null as an unsupported
     * operation.
     */
    private StFunction getCompoundFunction(int operator) {
        String functionName = ExprUtils.getCompoundExprFuncName(operator);
        StFunction func = FuncUtils.find(fileObject, functionName);
        if (func == null) {
            // A BOOL operator the palette has no block for (AND, OR, XOR, NOT) runs on the stack.
            func = FuncUtils.getByStack().get(functionName);
        }
        if (func == null) {
            return null;
        }

        if (func.getResultType() == null) {
            return null;
        }

        if (func.getArguments().size() != 2) {
            return null;
        }

        return func;
    }

    /**
     * Same rule as getCompoundFunction but for one-argument unary functions.
     */
    private StFunction getUnaryFunction(int operator) {
        String functionName = ExprUtils.getUnaryExprFuncName(operator);
        StFunction func = FuncUtils.find(fileObject, functionName);
        if (func == null) {
            // A BOOL operator the palette has no block for (AND, OR, XOR, NOT) runs on the stack.
            func = FuncUtils.getByStack().get(functionName);
        }
        if (func == null) {
            return null;
        }

        if (func.getResultType() == null) {
            return null;
        }

        if (func.getArguments().size() != 1) {
            return null;
        }

        return func;
    }

    /**
     * Sorts by enum ordinal so the same set always prints the same way; an empty set prints "void"
     * and a single BOOL prints "BOOL type".
     */
    private static String typesToString(Collection<DataType> types) {
        if (types.isEmpty()) {
            return "void";
        }
        String names = types.stream()
                .sorted((a, b) -> a.ordinal() - b.ordinal())
                .map((type) -> type.name())
                .collect(Collectors.joining(", "));
        return names + (types.size() > 1 ? " types" : " type");
    }

    /**
     * Works on a copy of c1 so neither input is changed; {INT, REAL} and {REAL} intersect, while
     * either collection empty gives false.
     */
    private static <T> boolean hasIntersection(Collection<T> c1, Collection<T> c2) {
        Collection<T> intersection = new HashSet<>(c1);
        intersection.retainAll(c2);
        return !intersection.isEmpty();
    }

    /**
     * Returns the calls collected by the context as a flat list, which is meaningful only after
     * the tree has been visited.
     */
    public List<StFuncCall> getStmts() {
        return ctx.getFlatCalls();
    }

    public List<Variable> getAuxVars() {
        return ctx.getAuxVars();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller are seen here.
     */
    public Map<String, Set<Integer>> getVarsLines() {
        return varsLines;
    }

}
