/*
 * One binary operation of a precedence level: the operator (token kind) and its right operand as
 * the only child; the left operand is the sibling before it.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeOperation extends SimpleNode {

    private int operator;

    public NodeOperation(int id) {
        super(id);
    }

    public NodeOperation(StParser p, int id) {
        super(p, id);
    }

    public int getOPERATOR() {
        return operator;
    }

    void setOPERATOR(int operator) {
        this.operator = operator;
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
