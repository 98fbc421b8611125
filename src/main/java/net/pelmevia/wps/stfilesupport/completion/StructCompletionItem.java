/*
 * Completion entry: A structure type of the project.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;

import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;

import org.openide.util.ImageUtilities;

class StructCompletionItem extends StCompletionItem {

    private static final ImageIcon STRUCT_ICON = new ImageIcon(ImageUtilities.loadImage(
        "net/pelmevia/wps/stfilesupport/resources/icon_struct_16.png"));

    private final StStruct struct;

    StructCompletionItem(StStruct struct, Word word) {
        super(word);
        this.struct = struct;
    }

    @Override
    String getDescription() {
        // Shows the structure's ST name, the same name StructUtils keys in upper case.
        return struct.getName();
    }

    @Override
    String getNote() {
        return "structure";
    }

    @Override
    ImageIcon getIcon() {
        return STRUCT_ICON;
    }

    @Override
    Color getColor() {
        return Color.decode("0x7F007F");
    }

    @Override
    public int getSortPriority() {
        // The sort priority is 3, tied with function entries, after variables, globals and
        // keywords.
        return 3;
    }
}
