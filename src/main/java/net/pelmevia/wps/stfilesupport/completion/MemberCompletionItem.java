/*
 * Completion entry for one member of a structured variable, offered after a dot. It shows the
 * member name with the shared field icon and color, and choosing it replaces the partial member
 * text that the given Word spans.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.awt.Color;

import javax.swing.ImageIcon;

import net.pelmevia.wps.stfilesupport.compiler.function.StMember;

import org.openide.util.ImageUtilities;

class MemberCompletionItem 
    extends StCompletionItem
{    
    private static final ImageIcon FIELD_ICON = new ImageIcon(ImageUtilities.loadImage(
        "net/pelmevia/wps/stfilesupport/resources/icon_arg_16.png"));
    private static final Color FIELD_COLOR = Color.decode("0x0000B2");
    
    private final StMember member;
    
    MemberCompletionItem(StMember member, Word word) 
    {
        super(word);
        this.member = member;
    }

    @Override
    String getDescription() {
        return member.getName();
    }

    @Override
    String getNote() {
        // The note is the member type's enum constant name in lower case, so a constant INT would
        // show as "int".
        return member.getType().name().toLowerCase();
    }

    @Override
    ImageIcon getIcon() {
        return FIELD_ICON;
    }

    @Override
    Color getColor() {
        return FIELD_COLOR;
    }

    @Override
    public int getSortPriority() 
    {
        return 0;
    }
}
