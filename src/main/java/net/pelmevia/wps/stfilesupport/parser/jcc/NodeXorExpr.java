/*
 * Expression node. XOR level: operands of the AND level joined by XOR operations.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeXorExpr extends NodePrimaryExpr {

    public NodeXorExpr(int id) {
        super(id);
    }

    public NodeXorExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
