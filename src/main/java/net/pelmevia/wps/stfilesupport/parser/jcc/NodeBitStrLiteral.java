/*
 * A based literal (2#, 8#, 16#) or a typed literal (TYPE#value).
 */
package net.pelmevia.wps.stfilesupport.parser.jcc;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;

public class NodeBitStrLiteral extends NodePrimaryExpr {

    public NodeBitStrLiteral(int id) {
        super(id);
    }

    public NodeBitStrLiteral(StParser p, int id) {
        super(p, id);
    }

    @Override
    public Data calc() {
        // The whole first token, base or type prefix and digits together, goes to DataUtils.typed
        // as one string. The override replaces the inherited fold, which would read a child 0 that
        // a literal does not have.
        return DataUtils.typed(jjtGetFirstToken().image);
    }

    @Override
    public Object jjtAccept(StParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
