/*
 * Base for every completion entry: subclasses supply the name, note, icon and color, and this
 * class turns them into HTML for sizing and painting, then performs the text replacement when the
 * entry is chosen. The Word passed in fixes the document range that is overwritten, so it must
 * come from the same caret query that built the list.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.io.CharConversionException;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

import org.netbeans.api.editor.completion.Completion;
import org.netbeans.spi.editor.completion.CompletionItem;
import org.netbeans.spi.editor.completion.CompletionTask;
import org.netbeans.spi.editor.completion.support.CompletionUtilities;
import org.openide.util.Exceptions;
import org.openide.xml.XMLUtil;

abstract class StCompletionItem implements CompletionItem
{
    /**
     * Range of the identifier the caret was on; startOffset and length are document offsets
     * captured when the query ran.
     */
    private final Word word;
    
    StCompletionItem(Word word) {
        this.word = word;
    }
    
    abstract String getDescription();
    
    abstract String getNote();
    
    abstract ImageIcon getIcon();
    
    abstract Color getColor();

    @Override
    public void defaultAction(JTextComponent text) 
    {
        try {
            StyledDocument document = (StyledDocument) text.getDocument();
            // The whole matched word is removed, not only the part before the caret, so accepting
            // with the caret inside "MO|TR" replaces all five characters with the description.
            document.remove(word.startOffset, word.length);
            document.insertString(word.startOffset, getDescription(), null);
            Completion.get().hideAll();
        } catch (BadLocationException ex) 
        {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void processKeyEvent(KeyEvent event) { }

    @Override
    public int getPreferredWidth(Graphics graphics, Font font) 
    {
        return CompletionUtilities.getPreferredWidth(
            getDescriptionHtml(), getNoteHtml(), graphics, font);
    }

    @Override
    public void render(Graphics graphics, Font font, Color color, Color bgColor, int width, int height, boolean selected) 
    {
        // A selected row keeps the list's own foreground color so it stays readable on the
        // selection background; other rows use the subclass color.
        CompletionUtilities.renderHtml(getIcon(),
            getDescriptionHtml(), getNoteHtml(), graphics, font,
            selected ? color : getColor(), width, height, selected);
    }

    @Override
    public CompletionTask createDocumentationTask() {
        return null;
    }

    @Override
    public CompletionTask createToolTipTask() {
        return null;
    }

    @Override
    public boolean instantSubstitution(JTextComponent text) {
        return false;
    }

    @Override
    public CharSequence getSortText() {
        return getDescription();
    }

    @Override
    public CharSequence getInsertPrefix() {
        return getDescription();
    }

    public String getDescriptionHtml() {
        return String.format("%s", escape(getDescription()));
    }

    public String getNoteHtml() {
        return String.format("<font color=#C0C0C0><i>%s</i></font>", escape(getNote()));
    }

    /**
     * Converts to XML attribute form so characters such as < or & appear literally in the HTML
     * label; null passes through, and a conversion failure falls back to the unescaped text.
     */
    protected static String escape(String s) 
    {
        if (s != null) 
        {
            try {
                return XMLUtil.toAttributeValue(s);
            } catch (CharConversionException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return s;
    }
}
