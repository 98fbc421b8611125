/*
 * TRUE or FALSE.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;

public class NodeBoolLiteral extends NodePrimaryExpr {

    public NodeBoolLiteral(int id) {
        super(id);
    }

    public NodeBoolLiteral(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Data calc() {
        // A literal has no children, so the inherited fold over child 0 cannot apply here. The
        // token text goes to DataUtils.bool as spelled in the source, with no case change.
        return DataUtils.bool(jjtGetFirstToken().image);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
