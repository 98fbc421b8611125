/*
 * Expression node. OR level: operands of the XOR level joined by OR operations.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeOrExpr extends NodePrimaryExpr {

    public NodeOrExpr(int id) {
        super(id);
    }

    public NodeOrExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
