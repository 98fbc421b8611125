/*
 * Completion entry: A variable declared in the ST file; the note is its type.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.text.Document;

import net.pelmevia.wps.stfilesupport.compiler.Variable;

import org.openide.util.ImageUtilities;

class VarCompletionItem extends StCompletionItem {

    private static final ImageIcon VAR_ICON = new ImageIcon(ImageUtilities.loadImage(
        "net/pelmevia/wps/stfilesupport/resources/icon_arg_16.png"));

    private final Variable variable;

    VarCompletionItem(Variable variable, Word word, Document document) {
        super(word);
        this.variable = variable;
    }

    @Override
    String getDescription() {
        return variable.name;
    }

    @Override
    String getNote() {
        return typeName(variable);
    }

    @Override
    ImageIcon getIcon() {
        return VAR_ICON;
    }

    @Override
    Color getColor() {
        return Color.decode("0x009B00");
    }

    @Override
    public int getSortPriority() {
        // The sort priority is 0, so variables of the file come first, ahead of globals (1).
        return 0;
    }

    private static String typeName(Variable variable) {
        // A struct or function block instance shows its struct's name; any other variable shows
        // its elementary type.
        String type = variable.struct != null ? variable.struct.getName() : variable.type.name();
        // A length means an array, except for STRING, whose length counts characters. An INT of
        // length 5 gives "array of int", a STRING of length 20 gives "string", and a struct
        // instance of length 3 gives "array of" plus the struct name, all in lower case.
        return (variable.length > 0 && variable.type != net.pelmevia.wps.stfilesupport.parser.data.DataType.STRING
                ? "array of " + type : type).toLowerCase();
    }
}
