/*
 * Completion entry: A function or function block of the device or the resource; the note is its kind.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;

import net.pelmevia.wps.stfilesupport.compiler.function.StFunction;
import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;

import org.openide.util.ImageUtilities;

/**
 * One entry per callable of the palette or resource.
 */
class FuncCompletionItem extends StCompletionItem {

    private static final ImageIcon FUNC_ICON = new ImageIcon(ImageUtilities.loadImage(
        "net/pelmevia/wps/stfilesupport/resources/icon_func_16.png"));

    /**
     * The function is used only for its name and for the kind shown in the note.
     */
    private final StFunction function;

    FuncCompletionItem(StFunction function, Word word) {
        super(word);
        this.function = function;
    }

    @Override
    String getDescription() {
        return function.getName();
    }

    @Override
    String getNote() {
        // Function blocks are the StStruct implementations, since they carry instance data; so any
        // callable that is also a struct is labelled a function block.
        return function instanceof StStruct ? "function block" : "function";
    }

    @Override
    ImageIcon getIcon() {
        return FUNC_ICON;
    }

    @Override
    Color getColor() {
        return Color.BLACK;
    }

    @Override
    public int getSortPriority() {
        // The sort priority is 3, the same as structure entries, so these come after variables
        // (0), globals (1) and keywords (2).
        return 3;
    }
}
