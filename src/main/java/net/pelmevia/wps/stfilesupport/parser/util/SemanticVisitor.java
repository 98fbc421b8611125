/*
 * Base of the visitors that check an ST tree: every node visits its children in order and gives
 * null, unless a subclass handles it; the errors found are collected in order.
 */
package net.pelmevia.wps.stfilesupport.parser.util;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAddExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAndExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeArrayInit;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAssignStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeBitStrLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeBoolLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeCharLiteral;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeEqualExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeExpression;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCall;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCallStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeIdentifier;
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
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeTypeSpec;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeUnaryExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarAccess;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecl;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecls;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeXorExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.SimpleNode;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParserVisitor;

/**
 * Each visit method below only descends, so a subclass overrides just the node types it checks and
 * still reaches every other node. An override that returns without calling visitChildren cuts the
 * walk off below that node, as VariableDeclVisitor does for sections and statements.
 */
public class SemanticVisitor implements StParserVisitor {

    /**
     * Only addError appends, so the order of errors is the order in which the walk reached the
     * nodes that reported them; the list is never cleared, so one visitor instance collects the
     * errors of every tree it is run on.
     */
    private final List<StError> errors = new ArrayList<>();

    /**
     * Protected so that only subclasses report; the error is stored as given, with no check for
     * null or duplicates.
     */
    protected void addError(StError error) {
        errors.add(error);
    }

    /**
     * Returns the field itself, not a copy: errors added after this call still show up in the
     * returned list, and a caller that changes the list changes the visitor's errors.
     */
    public List<StError> getErrors() {
        return errors;
    }

    /**
     * Children are visited in index order with the same data object, and their results are
     * discarded. A node with no children makes the loop run zero times, and the method returns
     * null at once.
     */
    protected Object visitChildren(SimpleNode node, Object data) {
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            // jjtAccept dispatches back to the visit overload for the child's runtime class, so a
            // subclass's overrides are reached at any depth.
            node.jjtGetChild(i).jjtAccept(this, data);
        }
        // Null whatever the children gave; a subclass that needs a value from a subtree must
        // compute and return it in its own override.
        return null;
    }

    /**
     * The expression nodes share this one when a subclass visits them through their base type.
     */
    public Object visit(NodePrimaryExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(SimpleNode node, Object data) {
        // The catch-all overload: descending here keeps the walk going through any node whose
        // accept dispatches as a plain SimpleNode.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeSt node, Object data) {
        // Descends from this node so that a subclass that overrides only deeper node types still
        // receives them.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeVarDecls node, Object data) {
        // VariableDeclVisitor overrides this and does not call visitChildren, so the declarations
        // below a section are handled there and are not walked again.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeVarDecl node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeTypeSpec node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeArrayInit node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeAssignStmt node, Object data) {
        // The five statement overloads from here to visit(NodeReturnStmt) descend by default;
        // VariableDeclVisitor overrides all five to return null and so skips statement subtrees.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeFuncCallStmt node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeSelectionStmt node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeIterationStmt node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeReturnStmt node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeExpression node, Object data) {
        // The expression overloads from here down to visit(NodeUnaryExpr) only descend, so a check
        // on an operand is reached however deeply it is nested.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeOrExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeOperation node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeXorExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeAndExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeEqualExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeSizeExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeAddExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeMultExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodePowerExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeUnaryExpr node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeIntLiteral node, Object data) {
        // The literal overloads return null through visitChildren; if a literal node has no
        // children, nothing further is visited.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeRealLiteral node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeBoolLiteral node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeCharLiteral node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeBitStrLiteral node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeVarAccess node, Object data) {
        // The default goes into the children of a variable access, so a subclass that checks
        // identifiers still reaches those that appear inside one.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeFuncCall node, Object data) {
        // Descends into the call's children, including its parameter assignments below.
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeParamAssign node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeParamInOutAssign node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeParamOutAssign node, Object data) {
        return visitChildren(node, data);
    }

    @Override
    public Object visit(NodeIdentifier node, Object data) {
        // The last overload; like all the others it gives null, so returned values in this base
        // come only from overrides.
        return visitChildren(node, data);
    }
}
