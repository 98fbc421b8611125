/*
 * Base of the component property panels: a two-column form (label, field) whose fields announce
 * each edit as a property change of the panel, under the name given when the field is added, so
 * the component's controller can check the form again. The panels holding a variable host the
 * VariablesEditPanel that the controller fills, and announce its edits as PropVariable.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesEditPanel;

import org.openide.util.NbBundle;

abstract class FormPanel extends JPanel {

    static final String PROP_VARIABLE = "PropVariable";

    private int rows;
    private final JPanel variableHolder = new JPanel(new BorderLayout());
    private VariablesEditPanel variablesEditPanel;

    FormPanel(String titleKey) {
        super(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(FormPanel.class, titleKey)));
    }

    /**
     * Adds a row with the bundle text of labelKey and the field.
     */
    final <T extends JComponent> T addRow(String labelKey, T field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(NbBundle.getMessage(FormPanel.class, labelKey)), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
        return field;
    }

    final JTextField textField(String propertyName) {
        JTextField field = new JTextField(12);
        field.getDocument().addDocumentListener(new DocumentListener() {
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

            private void changed() {
                firePropertyChange(propertyName, null, field.getText());
            }
        });
        return field;
    }

    final JCheckBox checkBox(String propertyName) {
        JCheckBox box = new JCheckBox();
        box.addItemListener(e -> firePropertyChange(propertyName, !box.isSelected(), box.isSelected()));
        return box;
    }

    /**
     * Adds the row that hosts the variable field.
     */
    final void addVariableRow() {
        addRow("LBL_Variable", variableHolder);
    }

    public void setVariablesEditPanel(VariablesEditPanel panel) {
        if (variablesEditPanel != null) {
            variableHolder.remove(variablesEditPanel);
        }
        variablesEditPanel = panel;
        panel.addPropertyChangeListener(e -> firePropertyChange(PROP_VARIABLE, null, panel.getSelectedVariable()));
        variableHolder.add(panel, BorderLayout.CENTER);
        revalidate();
    }

    /**
     * The hosted variable field; an empty one until the controller sets its own.
     */
    public VariablesEditPanel getVariablesEditPanel() {
        if (variablesEditPanel == null) {
            setVariablesEditPanel(new VariablesEditPanel());
        }
        return variablesEditPanel;
    }
}
