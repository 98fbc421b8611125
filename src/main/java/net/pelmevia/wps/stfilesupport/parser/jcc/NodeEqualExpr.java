/*
 * Expression node. Equality level (=, <>): operands of the comparison level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeEqualExpr extends NodePrimaryExpr {

    public NodeEqualExpr(int id) {
        super(id);
    }

    public NodeEqualExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
