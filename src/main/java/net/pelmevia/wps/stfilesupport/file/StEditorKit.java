/*
 * The editor of the ST files: the NetBeans text editor (line numbers, colouring by the ST lexer,
 * completion, error marks) for the ST MIME type.
 */
package net.pelmevia.wps.stfilesupport.file;

import javax.swing.text.EditorKit;

import net.pelmevia.wps.stfilesupport.lexer.StLanguageHierarchy;

import org.netbeans.api.editor.mimelookup.MimeRegistration;
import org.netbeans.modules.editor.NbEditorKit;

@MimeRegistration(mimeType = StLanguageHierarchy.MIME_TYPE, service = EditorKit.class)
public class StEditorKit extends NbEditorKit {

    @Override
    public String getContentType() {
        return StLanguageHierarchy.MIME_TYPE;
    }
}
