/*
 * Finds the identifier under the caret on its line and splits it into the part before a dot and
 * the part after it, recording the typed prefix and the document range to replace. The query uses
 * subDescription to choose between top-level and member completion and filter to narrow
 * candidates; completion items use startOffset and length when inserting.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

import net.pelmevia.wps.stfilesupport.utils.StUtils;

import org.openide.util.Exceptions;

class Word 
{
    /**
     * Group 1 is the identifier and group 3 the optional text after one dot, which may be empty,
     * so "MOTOR." still matches with an empty member part.
     */
    private static final Pattern PATTERN_WORD = Pattern.compile("([\\w_]+)(\\.([\\w_]*))?");
    
    final String description;
    final String subDescription;
    final String filter;
    final int startOffset;
    final int length;

    Word(String description, String subDescription, String filter, int startOffset, int length) 
    {
        this.description = StUtils.toUpperCase(description);
        this.subDescription = StUtils.toUpperCase(subDescription);
        this.filter = StUtils.toUpperCase(filter);
        this.startOffset = startOffset;
        this.length = length;
    }
    
    public static Word create(Document document, int caretOffset) 
    {
        try 
        {
            StyledDocument doc = (StyledDocument) document;
            Element lineElement = doc.getParagraphElement(caretOffset);
            int lineStartOffset = lineElement.getStartOffset();
            int lineEndOffset = lineElement.getEndOffset();
            // Only the caret's line is matched, so matcher offsets are line-relative and are
            // shifted by lineStartOffset before use.
            int lineCaretOffset = caretOffset - lineStartOffset;
            String line = doc.getText(lineStartOffset, lineEndOffset - lineStartOffset);
            Matcher matcher = PATTERN_WORD.matcher(line);

            while (matcher.find()) 
            {
                // The first match whose span contains the caret, end included, is used, so a caret
                // just after the last character still counts as inside the word.
                if (matcher.start() <= lineCaretOffset && lineCaretOffset >= matcher.start() &&
                    lineCaretOffset <= matcher.end()) 
                {
                    String description = matcher.group(1);
                    String subDescription;
                    String filter;
                    int wordStartOffset;
                    // Example: for the line "  motor.sp" with the caret after "s", lineCaretOffset
                    // is 9 and end(1) is 7, so the member branch gives subDescription "sp", filter
                    // "s", start at line offset 8 and length 2. A caret exactly at the dot stays
                    // in this first branch.
                    if (lineCaretOffset <= matcher.end(1)) 
                    {
                        subDescription = null;
                        filter = description.substring(0, lineCaretOffset - matcher.start(1));
                        wordStartOffset = lineStartOffset + matcher.start(1);
                    } else 
                    {
                        subDescription = matcher.group(3);
                        filter = subDescription.substring(0, lineCaretOffset - matcher.start(3));
                        wordStartOffset = lineStartOffset + matcher.start(3);
                    }
                    return new Word(
                        description, 
                        subDescription, 
                        filter, 
                        wordStartOffset, 
                        subDescription == null ? description.length() : subDescription.length());
                }
            }
        } catch (BadLocationException ex) 
        {
            Exceptions.printStackTrace(ex);
        }
        // With no word at the caret, the empty filter matches every candidate and the zero length
        // makes acceptance a plain insertion at the caret.
        return new Word("", null, "", caretOffset, 0);
    }
}
