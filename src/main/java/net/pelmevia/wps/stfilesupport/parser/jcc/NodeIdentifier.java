/*
 * A name; getNAME() is its upper-case form, the key under which variables and functions are
 * looked up, while the first token keeps the spelling of the source.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

public class NodeIdentifier extends SimpleNode {

    public NodeIdentifier(int id) {
        super(id);
    }

    public NodeIdentifier(StParser p, int id) {
        super(p, id);
    }

    public String getNAME() {
        return jjtGetFirstToken().image.toUpperCase();
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
