/*
 * Swing action that hands the editing of a variable to an EditVariableProvider. Its label comes
 * from VariablesController's resource bundle, its icon is loaded when the class initializes, and
 * Ctrl+E is bound as its accelerator.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.actions;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class EditVariableAction extends AbstractAction {

    public static final String EDIT_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionEditVariable");
    public static final KeyStroke EDIT_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK);
    public static final Icon EDIT_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/edit.png"));

    private final EditVariableProvider provider;

    public EditVariableAction(EditVariableProvider provider) {
        super(EDIT_ACTION_NAME, EDIT_ICON);
        putValue(ACCELERATOR_KEY, EDIT_ACTION_KEYSTROKE);
        this.provider = provider;
        // The action starts disabled, like AddVariableAction, so the owner must enable it before
        // it can fire.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        provider.editVariable();
    }
}
