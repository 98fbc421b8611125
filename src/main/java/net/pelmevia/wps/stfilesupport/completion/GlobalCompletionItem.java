/*
 * Completion entry: A global variable of the resource; the note is its data type.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.text.Document;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.util.ImageUtilities;

class GlobalCompletionItem extends StCompletionItem {

    private static final ImageIcon VAR_ICON = new ImageIcon(ImageUtilities.loadImage(
        "net/pelmevia/wps/stfilesupport/resources/icon_arg_16.png"));

    /**
     * The resource's variable as the XML variable list holds it; its tag is what the entry shows
     * and inserts.
     */
    private final VARIABLE variable;

    GlobalCompletionItem(VARIABLE variable, Word word, Document document) {
        super(word);
        this.variable = variable;
    }

    @Override
    String getDescription() {
        return variable.getTag();
    }

    @Override
    String getNote() {
        // A variable without a data type gets an empty note. Otherwise the type is lower-cased, so
        // "INT" shows as "int".
        return variable.getDatatype() == null ? "" : variable.getDatatype().toLowerCase();
    }

    @Override
    ImageIcon getIcon() {
        return VAR_ICON;
    }

    @Override
    Color getColor() {
        return Color.decode("0xB20000");
    }

    @Override
    public int getSortPriority() {
        // The sort priority is 1, after variables declared in the file (0) and before keywords
        // (2).
        return 1;
    }
}
