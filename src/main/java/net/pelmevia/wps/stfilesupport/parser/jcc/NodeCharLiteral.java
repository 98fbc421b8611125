/*
 * A string literal in single quotes.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;

public class NodeCharLiteral extends NodePrimaryExpr {

    public NodeCharLiteral(int id) {
        super(id);
    }

    public NodeCharLiteral(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Data calc() {
        // Overrides the child fold, which would fail on a literal because it has no children. The
        // raw token text goes to DataUtils.string unchanged, not trimmed or upper-cased here.
        return DataUtils.string(jjtGetFirstToken().image);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
