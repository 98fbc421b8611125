/*
 * An assignment: the target variable access, then the expression.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeAssignStmt extends SimpleNode {

    public NodeAssignStmt(int id) {
        super(id);
    }

    public NodeAssignStmt(StParser p, int id) {
        super(p, id);
    }

    /**
     * Reads child 1, the right-hand side, because child 0 is the target access. The cast throws
     * ClassCastException if that child order ever changes.
     */
    public NodeExpression getNodeExpression() {
        return (NodeExpression) jjtGetChild(1);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        // Double dispatch: the visitor overload for NodeAssignStmt is chosen by the static type of
        // this.
        return visitor.visit(this, data);
    }
}
