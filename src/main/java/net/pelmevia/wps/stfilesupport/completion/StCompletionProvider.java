/*
 * Code completion of the ST editor: the query runs on request (Ctrl+Space) and by itself after a
 * dot, where it offers the members of the variable before the dot.
 */
package net.pelmevia.wps.stfilesupport.completion;

import javax.swing.text.JTextComponent;

import net.pelmevia.wps.stfilesupport.lexer.StLanguageHierarchy;

import org.netbeans.api.editor.mimelookup.MimeRegistration;
import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.completion.CompletionTask;
import org.netbeans.spi.editor.completion.support.AsyncCompletionTask;

@MimeRegistration(mimeType = StLanguageHierarchy.MIME_TYPE, service = CompletionProvider.class)
public class StCompletionProvider implements CompletionProvider {

    @Override
    public CompletionTask createTask(int queryType, JTextComponent component) {
        if (queryType != COMPLETION_QUERY_TYPE) {
            return null;
        }
        return new AsyncCompletionTask(new StCompletionQuery(), component);
    }

    @Override
    public int getAutoQueryTypes(JTextComponent component, String typedText) {
        return ".".equals(typedText) ? COMPLETION_QUERY_TYPE : 0;
    }
}
