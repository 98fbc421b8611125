/*
 * A decimal integer literal.
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;

public class NodeIntLiteral extends NodePrimaryExpr {

    public NodeIntLiteral(int id) {
        super(id);
    }

    public NodeIntLiteral(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Data calc() {
        // The decimal token text goes to DataUtils.integer unchanged. ExprUtils.result rebuilds
        // its folded integers the same way, from Long.toString, so literals and folded values are
        // parsed alike.
        return DataUtils.integer(jjtGetFirstToken().image);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
