/*
 * Expression node. AND level (AND, &): operands of the equality level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeAndExpr extends NodePrimaryExpr {

    public NodeAndExpr(int id) {
        super(id);
    }

    public NodeAndExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
