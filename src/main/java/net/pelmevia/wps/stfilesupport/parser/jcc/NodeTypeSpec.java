/*
 * The type of a declaration: a type name (elementary, structure or function block), STRING with
 * its length, or an ARRAY [low..high] OF a type name.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeTypeSpec extends SimpleNode {

    private String type;

    private Integer stringLength;

    private Integer arrayLow;

    private Integer arrayHigh;

    public NodeTypeSpec(int id) {
        super(id);
    }

    public NodeTypeSpec(StParser p, int id) {
        super(p, id);
    }

    /**
     * @return the type name in upper case
     */
    public String getTYPE() {
        return type;
    }

    void setTYPE(String type) {
        this.type = type.toUpperCase();
    }

    /**
     * @return the length in brackets after STRING, null without one
     */
    public Integer getSTRING_LENGTH() {
        return stringLength;
    }

    void setSTRING_LENGTH(String image) {
        this.stringLength = Integer.valueOf(image.replace("_", ""));
    }

    public boolean isARRAY() {
        return arrayLow != null;
    }

    public int getARRAY_LOW() {
        return arrayLow;
    }

    public int getARRAY_HIGH() {
        return arrayHigh;
    }

    void setARRAY(String low, String high) {
        this.arrayLow = Integer.valueOf(low.replace("_", ""));
        this.arrayHigh = Integer.valueOf(high.replace("_", ""));
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
