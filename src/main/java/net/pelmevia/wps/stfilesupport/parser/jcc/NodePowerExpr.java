/*
 * Expression node. Power level (**): unary expressions or primaries.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

/**
 * Inherits calc(), folding left to right and always in double, so 2 ** 3 ** 2 in one level gives
 * (2 ** 3) ** 2 = 64.0.
 */
public class NodePowerExpr extends NodePrimaryExpr {

    public NodePowerExpr(int id) {
        super(id);
    }

    public NodePowerExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
