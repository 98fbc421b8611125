/*
 * Base of the expression nodes: a precedence level (its first operand followed by Operation
 * nodes), a unary expression or a literal. calc() folds a subtree made of literals into one value.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.util.ExprUtils;

public class NodePrimaryExpr extends SimpleNode {

    public NodePrimaryExpr(int id) {
        super(id);
    }

    public NodePrimaryExpr(StParser p, int id) {
        super(p, id);
    }

    /**
     * The value of the subtree, folded left to right; throws when a leaf is not a literal or an
     * operation cannot be applied to its operands.
     */
    public Data calc() {
        Data value = ((NodePrimaryExpr) jjtGetChild(0)).calc();
        for (int i = 1; i < jjtGetNumChildren(); i++) {
            NodeOperation operation = (NodeOperation) jjtGetChild(i);
            value = ExprUtils.calc(operation.getOPERATOR(), value, ((NodePrimaryExpr) operation.jjtGetChild(0)).calc());
        }
        return value;
    }
}
