/*
 * The dialog shown when the user types a value that the parameter refuses: it shows the
 * parameter's limits and why the value is refused, and lets the user correct it. It is valid only
 * while the value typed is one the parameter accepts.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.xmleqmtapi.parameter.ParameterConversion;

import org.openide.util.ChangeSupport;

/**
 * Controls a dialog for correcting a value that the parameter refuses. load builds the panel
 * around one row and puts the typed text in the field. Every edit of the field runs update, which
 * checks the text with the row's checkValidity, sets the message, and fires a change so listeners
 * can ask isValid again. Call load before store, which turns the text into the form the table
 * shows.
 */
public final class ParameterValueEditorController implements DocumentListener {

    private final ChangeSupport support = new ChangeSupport(this);
    private final JTextField value = new JTextField(12);
    private final JLabel message = new JLabel();
    private final JPanel component = new JPanel(new GridBagLayout());
    private GroupNodeModel.RowModel row;

    public ParameterValueEditorController() {
        // The listener is added once here, so each later load reuses the same field and its
        // listener.
        value.getDocument().addDocumentListener(this);
    }

    /** @param text the value the user typed */
    public void load(GroupNodeModel.RowModel row, String text) {
        this.row = row;
        // Clearing the panel first keeps a second load from stacking a new set of labels under the
        // old ones.
        component.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(4, 8, 4, 8);
        c.gridy = 0;
        component.add(new JLabel(row.getParameterDisplayName() + " - " + row.getText()), c);
        c.gridy = 1;
        component.add(new JLabel(Bundle.MINIMUM() + ": " + row.getMinimum() + "    " + Bundle.MAXIMUM() + ": " + row.getMaximum() + " " + row.getUnit()), c);
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        component.add(value, c);
        c.gridy = 3;
        component.add(message, c);
        // The row must be set before this, because setText fires document events that run update,
        // and update reads the row.
        value.setText(text);
        // setText fires no event when the text is unchanged (for example, empty to empty), so this
        // call makes sure the message and the change event are always refreshed.
        update();
    }

    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    public boolean isValid() {
        // This returns false until load has set a row.
        return row != null && row.checkValidity(value.getText()).isValid();
    }

    public JComponent getComponent() {
        return component;
    }

    /** @return the value typed, as the table shows it */
    public String store() {
        return row.normalizeString(value.getText());
    }

    private void update() {
        ParameterConversion.VALIDITY_OUTPUT validity = row.checkValidity(value.getText());
        switch (validity) {
            case INVALID_FORMAT:
                message.setText(Bundle.INVALID_NUMBER_FORMAT());
                break;
            case LESS_THAN_MINIMUM:
                message.setText(Bundle.MINIMUM() + ": " + row.getMinimum());
                break;
            case GREATER_THAN_MAXIMUM:
                message.setText(Bundle.MAXIMUM() + ": " + row.getMaximum());
                break;
            default:
                // A space, rather than empty text, keeps the label one line high.
                message.setText(" ");
        }
        // The change fires on every edit, even when the validity is the same as before.
        support.fireChange();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update();
    }
}
