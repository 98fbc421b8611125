/*
 * Shows the errors of an ST program or user function block in its editor: when the document is
 * opened and each time the file is saved, the controller parses and checks the file again, and
 * its StErrors become error marks (underlined span, glyph and tooltip with the message); a file
 * without errors has none. While the text has unsaved changes, the same parser and visitors check
 * the text of the editor, half a second after the last change.
 */
package net.pelmevia.wps.stfilesupport.controller;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;
import net.pelmevia.wps.stfilesupport.utils.StUtils;

import org.netbeans.spi.editor.hints.ErrorDescription;
import org.netbeans.spi.editor.hints.ErrorDescriptionFactory;
import org.netbeans.spi.editor.hints.HintsController;
import org.netbeans.spi.editor.hints.Severity;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.NbDocument;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public final class StErrorMarks implements DocumentListener {

    private static final String LAYER = "st-errors";

    private static final RequestProcessor RP = new RequestProcessor(StErrorMarks.class);

    private final StLocalVariablesController controller;

    private final EditorCookie editorCookie;

    private final RequestProcessor.Task task;

    private StErrorMarks(StLocalVariablesController controller, EditorCookie editorCookie) {
        this.controller = controller;
        this.editorCookie = editorCookie;
        this.task = RP.create(this::refresh);
    }

    /**
     * Follows the file's saves and the opening of its document, or the document itself when the
     * controller is made after the file was opened.
     */
    public static void attach(DataObject dataObject, StLocalVariablesController controller) {
        EditorCookie.Observable cookie = dataObject.getLookup().lookup(EditorCookie.Observable.class);
        if (cookie == null) {
            return;
        }
        StErrorMarks marks = new StErrorMarks(controller, cookie);
        dataObject.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (DataObject.PROP_MODIFIED.equals(evt.getPropertyName()) && !((Boolean) evt.getNewValue())) {
                marks.task.schedule(200);
            }
        });
        cookie.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (EditorCookie.Observable.PROP_DOCUMENT.equals(evt.getPropertyName()) && evt.getNewValue() instanceof Document) {
                ((Document) evt.getNewValue()).addDocumentListener(marks);
                marks.task.schedule(200);
            }
        });
        Document opened = cookie.getDocument();
        if (opened != null) {
            opened.addDocumentListener(marks);
            marks.task.schedule(200);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        task.schedule(500);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        task.schedule(500);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    private void refresh() {
        StyledDocument document = editorCookie.getDocument();
        // a file outside a resource has no globals or palette to be checked against
        if (document == null || controller.getResource() == null) {
            return;
        }
        List<StError> errors;
        if (controller.dataObject.isModified()) {
            String[] text = new String[1];
            document.render(() -> {
                try {
                    text[0] = document.getText(0, document.getLength());
                } catch (BadLocationException ex) {
                    text[0] = "";
                }
            });
            errors = check(text[0]);
        } else {
            synchronized (controller) {
                controller.getVARIABLE();
                errors = controller.errors == null ? new ArrayList<>() : new ArrayList<>(controller.errors);
            }
        }
        List<ErrorDescription> marks = new ArrayList<>();
        for (StError error : errors) {
            try {
                int start = offset(document, error.getBeginLine(), error.getBeginColumn() - 1);
                int end = offset(document, error.getEndLine(), error.getEndColumn());
                if (end <= start) {
                    end = Math.min(start + 1, document.getLength());
                }
                marks.add(ErrorDescriptionFactory.createErrorDescription(Severity.ERROR, error.getMessage(), document,
                        document.createPosition(start), document.createPosition(end)));
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        HintsController.setErrors(document, LAYER, marks);
    }

    /**
     * The errors of an unsaved text, found as the controller finds those of the file.
     */
    private List<StError> check(String text) {
        FileObject fileObject = controller.dataObject.getPrimaryFile();
        StEnum stEnum = controller.dataObject.getNodeDelegate().getLookup().lookup(StEnum.class);
        try {
            Node root = StParserUtils.parser(text, stEnum, fileObject);
            VariableDeclVisitor declarations = StParserUtils.runVariableDeclVisitor(root, fileObject);
            if (!declarations.getErrors().isEmpty()) {
                return declarations.getErrors();
            }
            return StParserUtils.runStatementVisitor(root, fileObject, declarations.getVariables()).getErrors();
        } catch (ParseException ex) {
            return Collections.singletonList(StUtils.createError(StError.Type.SYNTAX, ex.getMessage(), fileObject, ex.currentToken));
        } catch (StException ex) {
            return ex.getErrors();
        }
    }

    private static int offset(StyledDocument document, int line, int column) {
        int lineCount = NbDocument.findLineRootElement(document).getElementCount();
        if (line > lineCount) {
            return document.getLength();
        }
        int offset = NbDocument.findLineOffset(document, Math.max(line - 1, 0)) + Math.max(column, 0);
        return Math.min(offset, document.getLength());
    }
}
