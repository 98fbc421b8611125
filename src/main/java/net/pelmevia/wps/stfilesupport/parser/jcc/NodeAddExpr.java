/*
 * Expression node. Additive level (+, -): operands of the multiplicative level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeAddExpr extends NodePrimaryExpr {

    public NodeAddExpr(int id) {
        super(id);
    }

    public NodeAddExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
