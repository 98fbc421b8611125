/*
 * Runs the ST parser on a file's text with the production of the file's kind, and the declaration
 * and statement visitors on the tree it gives.
 */
package net.pelmevia.wps.stfilesupport.utils;

import java.io.StringReader;
import java.util.Map;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParser;
import net.pelmevia.wps.stfilesupport.parser.jcc.TokenMgrError;
import net.pelmevia.wps.stfilesupport.parser.stmt.StatementVisitor;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;

import org.openide.filesystems.FileObject;

public final class StParserUtils {

    private StParserUtils() {
    }

    /**
     * @param stEnum the kind of file; when null, the file's extension decides
     * @throws ParseException on a syntax error (a lexical one too, such as an unclosed comment)
     */
    public static Node parser(String text, StEnum stEnum, FileObject fileObject) throws ParseException, StException {
        StEnum kind = stEnum;
        if (kind == null) {
            kind = StEnum.STP;
            for (StEnum e : StEnum.values()) {
                if (e.getExtension().equalsIgnoreCase("." + fileObject.getExt())) {
                    kind = e;
                }
            }
        }
        StParser parser = new StParser(new StringReader(text));
        try {
            switch (kind) {
                case STF:
                    return parser.Stf();
                case STV:
                    return parser.Stv();
                default:
                    return parser.Stp();
            }
        } catch (TokenMgrError ex) {
            throw new ParseException(ex.getMessage());
        }
    }

    public static VariableDeclVisitor runVariableDeclVisitor(Node root, FileObject fileObject) {
        VariableDeclVisitor visitor = new VariableDeclVisitor(fileObject);
        root.jjtAccept(visitor, null);
        return visitor;
    }

    public static StatementVisitor runStatementVisitor(Node root, FileObject fileObject, Map<String, Variable> variables) {
        StatementVisitor visitor = new StatementVisitor(fileObject, variables);
        root.jjtAccept(visitor, null);
        return visitor;
    }
}
