/*
 * Helpers of the ST support: the palette folder (program or user function block) of an ST file,
 * the DataObject lookup and file of an editor document, and the StError of a node or token span.
 */
package net.pelmevia.wps.stfilesupport.utils;

import javax.swing.text.Document;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stfilesupport.parser.jcc.SimpleNode;
import net.pelmevia.wps.stfilesupport.parser.jcc.Token;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

public final class StUtils {

    private StUtils() {
    }

    /**
     * PROGRAM for a program (.stp), USERFB for a user function block (.stf), GLOBAL otherwise.
     */
    public static EqmtInfo.ActivePoe getActivePoe(FileObject fileObject) {
        String ext = "." + fileObject.getExt();
        if (StEnum.STP.getExtension().equalsIgnoreCase(ext)) {
            return EqmtInfo.ActivePoe.PROGRAM;
        } else if (StEnum.STF.getExtension().equalsIgnoreCase(ext)) {
            return EqmtInfo.ActivePoe.USERFB;
        }
        return EqmtInfo.ActivePoe.GLOBAL;
    }

    /**
     * @return the lookup of the document's DataObject, empty for a document of no file
     */
    public static Lookup getLookup(Document document) {
        Object source = document.getProperty(Document.StreamDescriptionProperty);
        return source instanceof DataObject ? ((DataObject) source).getLookup() : Lookup.EMPTY;
    }

    public static FileObject getFileObject(Document document) {
        Object source = document.getProperty(Document.StreamDescriptionProperty);
        return source instanceof DataObject ? ((DataObject) source).getPrimaryFile() : null;
    }

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase();
    }

    public static StError createError(StError.Type type, String message, FileObject fileObject, SimpleNode node) {
        return createError(type, message, fileObject, node.jjtGetFirstToken(), node.jjtGetLastToken());
    }

    public static StError createError(StError.Type type, String message, FileObject fileObject, Token token) {
        return createError(type, message, fileObject, token, token);
    }

    /**
     * The span from the first token to the last; a missing token (an error at the end of the
     * text) gives the other one, or the first line.
     */
    public static StError createError(StError.Type type, String message, FileObject fileObject, Token first, Token last) {
        if (first == null) {
            first = last;
        }
        if (last == null || last.endLine < first.beginLine) {
            last = first;
        }
        if (first == null) {
            return new StError(type, message, fileObject, 1, 1, 1, 1);
        }
        return new StError(type, message, fileObject, first.beginLine, first.beginColumn, last.endLine, last.endColumn);
    }
}
