/*
 * A named parameter: the name, then the expression after := or the NodeParamOutAssign after =>.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeParamInOutAssign extends SimpleNode {

    public NodeParamInOutAssign(int id) {
        super(id);
    }

    public NodeParamInOutAssign(StParser p, int id) {
        super(p, id);
    }

    public NodeIdentifier getNodeIdentifier() {
        return (NodeIdentifier) jjtGetChild(0);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
