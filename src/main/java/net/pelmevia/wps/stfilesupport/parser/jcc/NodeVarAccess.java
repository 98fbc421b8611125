/*
 * An access to a variable: its name, an optional constant index and an optional member after a
 * dot; getASSIGN() tells whether it is the target of an assignment.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeVarAccess extends SimpleNode {

    private boolean assign;

    private Integer index;

    public NodeVarAccess(int id) {
        super(id);
    }

    public NodeVarAccess(StParser p, int id) {
        super(p, id);
    }

    public NodeIdentifier getNodeIdentifier() {
        return (NodeIdentifier) jjtGetChild(0);
    }

    public boolean getASSIGN() {
        return assign;
    }

    void setASSIGN(boolean assign) {
        this.assign = assign;
    }

    /**
     * @return the index in brackets, null when there is none
     */
    public Integer getINDEX() {
        return index;
    }

    void setINDEX(String image) {
        this.index = Integer.valueOf(image.replace("_", ""));
    }

    public boolean hasAccess() {
        return jjtGetNumChildren() > 1;
    }

    /**
     * @return the member after the dot
     */
    public NodeIdentifier getAccess() {
        return (NodeIdentifier) jjtGetChild(1);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
