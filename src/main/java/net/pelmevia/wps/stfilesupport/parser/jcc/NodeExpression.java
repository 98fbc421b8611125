/*
 * Expression node. The whole expression; its only child is the OR level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeExpression extends NodePrimaryExpr {

    public NodeExpression(int id) {
        super(id);
    }

    public NodeExpression(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
