/*
 * Expression node. Comparison level (<, >, <=, >=): operands of the additive level.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeSizeExpr extends NodePrimaryExpr {

    public NodeSizeExpr(int id) {
        super(id);
    }

    public NodeSizeExpr(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
