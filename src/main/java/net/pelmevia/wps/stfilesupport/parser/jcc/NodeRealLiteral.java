/*
 * A real literal.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;

public class NodeRealLiteral extends NodePrimaryExpr {

    public NodeRealLiteral(int id) {
        super(id);
    }

    public NodeRealLiteral(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Data calc() {
        // Like the other literals, this overrides the fold over children. The token text is passed
        // whole to DataUtils.real, with no trimming or case change here.
        return DataUtils.real(jjtGetFirstToken().image);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
