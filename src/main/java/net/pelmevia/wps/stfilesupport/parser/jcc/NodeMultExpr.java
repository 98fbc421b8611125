/*
 * Expression node. Multiplicative level (*, /, MOD): operands of the power level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeMultExpr extends NodePrimaryExpr {

    public NodeMultExpr(int id) {
        super(id);
    }

    public NodeMultExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
