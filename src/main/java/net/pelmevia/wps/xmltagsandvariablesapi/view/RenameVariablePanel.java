/*
 * Form of the rename dialog: the old tag (read only), the new tag, whether only the variable or
 * also every use of it is renamed, and a line for the validation message. Every edit fires
 * PROP_RENAME_CHANGED.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

public class RenameVariablePanel extends JPanel {

    public static final String PROP_RENAME_CHANGED = "PropRenameChanged";

    public enum SELECTED_OPTION {
        ALL, VARIABLE
    }

    private final JTextField oldName = new JTextField(20);
    private final JTextField newName = new JTextField(20);
    /**
     * The ALL option starts selected, so getSelected returns ALL unless the user switches to
     * VARIABLE.
     */
    private final JRadioButton all = new JRadioButton(NbBundle.getMessage(RenameVariablePanel.class, "RenameVariablePanel.all"), true);
    private final JRadioButton variable = new JRadioButton(NbBundle.getMessage(RenameVariablePanel.class, "RenameVariablePanel.variable"));
    private final JLabel message = new JLabel(" ");

    public RenameVariablePanel() {
        super(new GridLayout(0, 1, 4, 4));
        oldName.setEditable(false);
        ButtonGroup buttons = new ButtonGroup();
        buttons.add(all);
        buttons.add(variable);
        message.setForeground(Color.RED);
        add(new JLabel(NbBundle.getMessage(RenameVariablePanel.class, "RenameVariablePanel.oldName")));
        add(oldName);
        add(new JLabel(NbBundle.getMessage(RenameVariablePanel.class, "RenameVariablePanel.newName")));
        add(newName);
        add(all);
        add(variable);
        add(message);
        // Only the new name is watched, since the old name cannot be edited. setNames also fires
        // events, because setText removes the old text and inserts the new one through this
        // document.
        newName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Old and new values always differ, so every insert, remove or attribute change
                // reaches listeners as its own event.
                firePropertyChange(PROP_RENAME_CHANGED, false, true);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange(PROP_RENAME_CHANGED, false, true);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                firePropertyChange(PROP_RENAME_CHANGED, false, true);
            }
        });
    }

    public void setNames(String name) {
        oldName.setText(name);
        newName.setText(name);
        // All the text is selected so that typing replaces the suggested name instead of appending
        // to it.
        newName.selectAll();
    }

    public String getOldName() {
        return oldName.getText();
    }

    /**
     * @return the new tag, upper-cased as tags are stored
     */
    public String getNewName() {
        // The text is trimmed and upper-cased, while getOldName returns its text unchanged. For
        // example, " tag1 " becomes "TAG1", which equals the old name only if that was stored as
        // "TAG1".
        return newName.getText().trim().toUpperCase();
    }

    public SELECTED_OPTION getSelected() {
        return all.isSelected() ? SELECTED_OPTION.ALL : SELECTED_OPTION.VARIABLE;
    }

    public void setMessage(String text) {
        // Null shows a single space, the same text the label starts with.
        message.setText(text == null ? " " : text);
    }
}
