/*
 * Swing action that hands the adding of a variable to an AddVariableProvider. Its label comes from
 * VariablesController's resource bundle, its icon is loaded when the class initializes, and Ctrl+N
 * is bound as its accelerator.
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

public final class AddVariableAction extends AbstractAction {

    public static final String ADD_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionAddVariable");
    public static final KeyStroke ADD_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK);
    public static final Icon ADD_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/add.png"));
    private final AddVariableProvider provider;

    public AddVariableAction(AddVariableProvider provider) {
        super(ADD_ACTION_NAME, ADD_ICON);
        putValue(ACCELERATOR_KEY, ADD_ACTION_KEYSTROKE);
        // The action starts disabled, so the owner must call setEnabled(true) before buttons or
        // menu items bound to it can fire.
        setEnabled(false);
        this.provider = provider;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        provider.addVariable();
    }
}
