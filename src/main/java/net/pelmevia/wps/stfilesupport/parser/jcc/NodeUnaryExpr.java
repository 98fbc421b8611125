/*
 * A unary operation (-, NOT, +) on one primary expression; getOPERATOR() is the token kind of
 * the operator.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.util.ExprUtils;

public class NodeUnaryExpr extends NodePrimaryExpr {

    /**
     * Token kind from StParserConstants, stored through setOPERATOR; it stays 0 until that is
     * called.
     */
    private int operator;

    public NodeUnaryExpr(int id) {
        super(id);
    }

    public NodeUnaryExpr(StParser p, int id) {
        super(p, id);
    }

    public int getOPERATOR() {
        return operator;
    }

    void setOPERATOR(int operator) {
        this.operator = operator;
    }

    @Override
    public Data calc() {
        // Folds the single operand first, then applies the operator. Only PLUS, MINUS and NOT are
        // handled; any other kind throws UnsupportedOperationException, which canCalc reports as
        // not foldable.
        return ExprUtils.calc(operator, ((NodePrimaryExpr) jjtGetChild(0)).calc());
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
