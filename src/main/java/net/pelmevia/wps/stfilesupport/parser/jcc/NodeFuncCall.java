/*
 * A call: the name of the function or function block instance, then its parameters.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeFuncCall extends SimpleNode {

    public NodeFuncCall(int id) {
        super(id);
    }

    public NodeFuncCall(StParser p, int id) {
        super(p, id);
    }

    public NodeIdentifier getNodeIdentifier() {
        return (NodeIdentifier) jjtGetChild(0);
    }

    public int getNumNodeParamAssign() {
        return jjtGetNumChildren() - 1;
    }

    public NodeParamAssign getNodeParamAssign(int i) {
        return (NodeParamAssign) jjtGetChild(i + 1);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
