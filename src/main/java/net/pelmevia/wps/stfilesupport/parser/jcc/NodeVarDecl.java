/*
 * One declaration: one or more names, an optional direct address (AT), the type and an optional
 * initial value (an expression or an array initializer).
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import java.util.ArrayList;
import java.util.List;

public class NodeVarDecl extends SimpleNode {

    private String at;

    public NodeVarDecl(int id) {
        super(id);
    }

    public NodeVarDecl(StParser p, int id) {
        super(p, id);
    }

    public List<NodeIdentifier> getNodeIdentifiers() {
        List<NodeIdentifier> names = new ArrayList<>();
        for (int i = 0; i < jjtGetNumChildren() && jjtGetChild(i) instanceof NodeIdentifier; i++) {
            names.add((NodeIdentifier) jjtGetChild(i));
        }
        return names;
    }

    public NodeTypeSpec getNodeTypeSpec() {
        return (NodeTypeSpec) jjtGetChild(getNodeIdentifiers().size());
    }

    /**
     * @return the NodeExpression or NodeArrayInit of the initial value, null without one
     */
    public SimpleNode getInitializer() {
        int i = getNodeIdentifiers().size() + 1;
        return i < jjtGetNumChildren() ? (SimpleNode) jjtGetChild(i) : null;
    }

    /**
     * @return the direct address after AT, null without one
     */
    public String getAT() {
        return at;
    }

    void setAT(String at) {
        this.at = at;
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
