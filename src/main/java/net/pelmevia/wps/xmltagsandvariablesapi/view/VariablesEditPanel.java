/*
 * A field for the name of one variable, typed or picked from a list. A change of the text is
 * announced as a property change, so a form holding the panel can check its input again.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VariablesEditPanel extends JPanel {

    private static final String PROP_VARIABLE = "PropVariable";

    private final JComboBox<String> comboBox = new JComboBox<>();

    /** The names the field accepts; null accepts any name. */
    private List<String> variables;

    public VariablesEditPanel() {
        super(new BorderLayout());
        comboBox.setEditable(true);
        getEditor().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
        add(comboBox, BorderLayout.CENTER);
    }

    private JTextField getEditor() {
        return (JTextField) comboBox.getEditor().getEditorComponent();
    }

    private void changed() {
        firePropertyChange(PROP_VARIABLE, null, getSelectedVariable());
    }

    /**
     * The name in the field, trimmed; an empty string when there is none, or when a list of names
     * was given and the name is not one of them.
     */
    public String getSelectedVariable() {
        String name = getEditor().getText().trim();
        return variables == null || variables.contains(name) ? name : "";
    }

    /**
     * The names offered in the list; the field then accepts only these.
     */
    public void setVariables(List<String> names) {
        String text = getEditor().getText();
        variables = names;
        comboBox.removeAllItems();
        names.forEach(comboBox::addItem);
        getEditor().setText(text);
    }

    public void setSelectedVariable(String variable) {
        comboBox.setSelectedItem(variable == null ? "" : variable);
        getEditor().setText(variable == null ? "" : variable);
    }

    /**
     * Focuses the field with its whole text selected.
     */
    public void selectText() {
        getEditor().requestFocusInWindow();
        getEditor().selectAll();
    }
}
