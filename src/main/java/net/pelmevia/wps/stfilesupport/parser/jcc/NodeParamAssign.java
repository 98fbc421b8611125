/*
 * One parameter of a call: a positional expression or a named (formal) assignment.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeParamAssign extends SimpleNode {

    public NodeParamAssign(int id) {
        super(id);
    }

    public NodeParamAssign(StParser p, int id) {
        super(p, id);
    }

    public boolean hasNodeParamInOutAssign() {
        return jjtGetChild(0) instanceof NodeParamInOutAssign;
    }

    public NodeParamInOutAssign getNodeParamInOutAssign() {
        return (NodeParamInOutAssign) jjtGetChild(0);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
