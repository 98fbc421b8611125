/*
 * Completion entry: A keyword of the language (a word of the grammar), shown in bold.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;

class KeywordCompletionItem extends StCompletionItem {

    private final String keyword;

    KeywordCompletionItem(String keyword, Word word) {
        super(word);
        this.keyword = keyword;
    }

    @Override
    String getDescription() {
        return keyword;
    }

    @Override
    String getNote() {
        return "keyword";
    }

    @Override
    ImageIcon getIcon() {
        // Keyword entries show no icon; the bold text and the blue colour set them apart.
        return null;
    }

    @Override
    Color getColor() {
        return Color.decode("0x0000E6");
    }

    @Override
    public int getSortPriority() {
        // The sort priority is 2, between globals (1) and functions or structures (3).
        return 2;
    }

    @Override
    public String getDescriptionHtml() {
        // Only keyword entries override the HTML description, so they alone are drawn in bold.
        return "<b>" + escape(getDescription()) + "</b>";
    }
}
