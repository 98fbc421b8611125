/*
 * One error found in an ST file: its kind (syntax or semantic), the message, the file and the span
 * of text it is about (lines and columns 1-based, as the parser counts them; the end is the last
 * character of the span).
 */
package net.pelmevia.wps.stapi;

import org.openide.filesystems.FileObject;

public class StError {

    public enum Type {
        SYNTAX, SEMANTIC
    }

    private final Type type;

    private final String message;

    private final FileObject fileObject;

    private final int beginLine;

    private final int beginColumn;

    private final int endLine;

    private final int endColumn;

    public StError(Type type, String message, FileObject fileObject, int beginLine, int beginColumn, int endLine, int endColumn) {
        this.type = type;
        this.message = message;
        this.fileObject = fileObject;
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public FileObject getFileObject() {
        return fileObject;
    }

    public int getBeginLine() {
        return beginLine;
    }

    public int getBeginColumn() {
        return beginColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    @Override
    public String toString() {
        return String.format("%s:%d:%d: %s", fileObject == null ? "" : fileObject.getNameExt(), beginLine, beginColumn, message);
    }
}
