/*
 * A declaration section (VAR, VAR_INPUT, VAR_OUTPUT, VAR_IN_OUT, VAR_GLOBAL ... END_VAR) with its
 * CONSTANT or RETAIN qualifier; its children are the declarations.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeVarDecls extends SimpleNode {

    private int section;

    private boolean constant;

    private boolean retain;

    public NodeVarDecls(int id) {
        super(id);
    }

    public NodeVarDecls(StParser p, int id) {
        super(p, id);
    }

    /**
     * @return the token kind of the section keyword
     */
    public int getSECTION() {
        return section;
    }

    void setSECTION(int section) {
        this.section = section;
    }

    public boolean isCONSTANT() {
        return constant;
    }

    void setCONSTANT(boolean constant) {
        this.constant = constant;
    }

    public boolean isRETAIN() {
        return retain;
    }

    void setRETAIN(boolean retain) {
        this.retain = retain;
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
