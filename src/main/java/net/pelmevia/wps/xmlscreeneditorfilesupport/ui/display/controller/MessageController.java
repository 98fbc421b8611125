/*
 * Edits a message component whose texts are kept in an integer-to-text table. It lazily builds a
 * vertical panel with the position panel at index 0 and a message panel at index 1. load fills the
 * message panel with the variable, update value, default text and table rows, and then runs the
 * base load. store builds a new component from the same fields. Each panel event first goes
 * through the base position handling. Text edits can then widen the component to fit, after which
 * validity is recomputed and PROP_VALID fired. Validity adds content rules to the base geometric
 * check.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.MessageComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.MessagePanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

/**
 * Controller de edição de mensagem.
 *
 */
public class MessageController extends AbstractComponentController
        implements PropertyChangeListener {

    private JPanel component;
    private final Display display;
    private final MessageComponent screenComponent;

    public MessageController(Display display,
                             MessageComponent screenComponent,
                             MessageComponent shadowComponent) {
        super(display, screenComponent, shadowComponent);
        this.display = display;
        this.screenComponent = screenComponent;
    }

    @Override
    public JPanel getComponent() {
        // The typed getters rely on child order 0 and 1, so a new child must not be inserted
        // before them.
        if (this.component == null) {
            this.component = new JPanel();
            this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

            ComponentPositionPanel componentPositionPanel
                    = new ComponentPositionPanel(this.display);
            componentPositionPanel.addPropertyChangeListener(this);
            this.component.add(componentPositionPanel, 0);

            MessagePanel messagePanel = new MessagePanel();
            messagePanel.addPropertyChangeListener(this);
            this.component.add(messagePanel, 1);
        }
        return this.component;
    }

    @Override
    public ComponentPositionPanel getComponentPositionPanel() {
        return (ComponentPositionPanel) this.getComponent().getComponent(0);
    }

    public MessagePanel getMessagePanel() {
        return (MessagePanel) this.getComponent().getComponent(1);
    }

    @Override
    public void load(GlobalVariables globalVariables) {
        // Unlike the bargraph controller, the message fields are filled first and super.load runs
        // last, so the position panel and the shadow colour are set after the message content.
        VariablesEditController ctrlVariablesEditPanel = new VariablesEditController();
        ctrlVariablesEditPanel.load(globalVariables,
                Arrays.asList(EnumGroup.GLOBAL,
                        EnumGroup.GLOBAL_RETAIN,
                        EnumGroup.GLOBAL_SYSTEM,
                        EnumGroup.GLOBAL_IO,
                        EnumGroup.GLOBAL_NETWORK), new String[]{"STRING"});
        ctrlVariablesEditPanel.getComponent().
                setSelectedVariable(this.screenComponent.getVariable());
        this.getMessagePanel().setVariablesEditPanel(ctrlVariablesEditPanel.getComponent());

        this.getMessagePanel().getVariablesEditPanel().setSelectedVariable(
                this.screenComponent.getVariable());
        this.getMessagePanel().setUpdate(String.valueOf(this.screenComponent.
                getUpdate()));

        this.getMessagePanel().setDefaultText(this.screenComponent.getDefaultText());
        this.getMessagePanel().setDefaultTextSelected(this.screenComponent.isDefaultTextSelected());

        // Keys become strings in the table, so entry 3 → "Stop" is added as the row {"3", "Stop"}.
        // Rows are appended to whatever the model already holds.
        for (Map.Entry<Integer, String> entry : this.screenComponent.getTable().entrySet()) {
            this.getMessagePanel().getTableModel().addRow(
                    new Object[]{String.valueOf(entry.getKey()), entry.getValue()});
        }
        this.getMessagePanel().updateTableButtons();

        // This sets the globals, fills the position panel, colours the shadow and fires a first
        // repaint; a second repaint is then queued on the event thread.
        super.load(globalVariables);
        SwingUtilities.invokeLater(()
                -> this.support.firePropertyChange(AbstractComponentController.PROP_REPAINT, false, true));
    }

    @Override
    public MessageComponent store() {
        MessageComponent newInstance = (MessageComponent) super.store();
        newInstance.setVariable(this.getMessagePanel().getVariablesEditPanel().
                getSelectedVariable());
        // Integer.valueOf throws NumberFormatException on non-integer update text, and this value
        // is also covered by checkValidity.
        newInstance.setUpdate(Integer.valueOf(this.getMessagePanel().
                getUpdate()));
        newInstance.setDefaultText(this.getMessagePanel().getDefaultText());
        newInstance.setDefaultTextSelected(this.getMessagePanel().isDefaultTextSelected());

        // Table rows are folded into a map, so row order is lost and duplicate keys collapse: two
        // rows with value "1" keep only the later row's text.
        Map<Integer, String> table = new HashMap<>();
        // Column 0 is read as the integer key and column 1 as the text. The cells are read as
        // String, which is how load inserts them.
        Vector<Vector> vector = this.getMessagePanel().getTableModel().getDataVector();
        for (Vector<String> row : vector) {
            table.put(Integer.valueOf(row.get(0)), row.get(1));
        }
        newInstance.setTable(table);

        return newInstance;
    }

    @Override
    public boolean checkValidity() {
        boolean valid = super.checkValidity();
        valid &= !this.getMessagePanel().getVariablesEditPanel().
                getSelectedVariable().isEmpty();
        // The default text is checked only when it is selected. At a width of 10, an 11-character
        // text fails, as does text rejected by DisplayUtils.validity.
        if (this.getMessagePanel().isDefaultTextSelected()) {
            String defaultText = this.getMessagePanel().getDefaultText();
            valid &= defaultText.length()
                    <= this.getComponentPositionPanel().
                    getComponentWidth() && DisplayUtils.validity(
                    defaultText.toCharArray());
        }
        try {
            // Throws NumberFormatException when the update value is not an integer
            Integer.valueOf(this.getMessagePanel().getUpdate());
            int rowCount = this.getMessagePanel().getTableModel().getRowCount();

            // An empty table is invalid. The loop also stops at the first failing row because
            // valid is part of its condition.
            valid &= rowCount > 0;
            for (int i = 0; i < rowCount && valid; i++) {
                // The value cell must parse as an integer, and its text must fit the component
                // width and pass DisplayUtils.validity.
                String value = (String) this.getMessagePanel().getTableModel().getValueAt(i,
                        MessagePanel.COLUMNS.VALUE.ordinal());
                // Throws NumberFormatException when the value is not an integer
                Integer.valueOf(value);
                String text = (String) this.getMessagePanel().getTableModel().getValueAt(i,
                        MessagePanel.COLUMNS.TEXT.ordinal());
                valid &= text.length() <= this.getComponentPositionPanel().
                        getComponentWidth() && DisplayUtils.validity(text.toCharArray());
            }
        }
        catch (NumberFormatException nfe) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        switch (evt.getPropertyName()) {
            // The component auto-widens but never shrinks. At width 8, a 12-character text sets
            // the width to 12 and repaints. A 25-character text exceeds the 20-cell cap, so the
            // width stays 8 and validity then fails on length.
            case "PropTextChanged":
                String text = this.getMessagePanel().getText();
                if (this.getComponentPositionPanel().getComponentWidth() < text.length()
                        && text.length() <= 20) {
                    this.getComponentPositionPanel().setComponentWidth(text.length());
                    this.support.firePropertyChange(AbstractComponentController.PROP_REPAINT, false, true);
                }
                break;
            // Edits to the default text get the same widen-only rule and the same 20-cell cap.
            case "PropDefaultTextChanged":
                String defaultText = this.getMessagePanel().getDefaultText();
                if (this.getComponentPositionPanel().getComponentWidth() < defaultText.length()
                        && defaultText.length() <= 20) {
                    this.getComponentPositionPanel().setComponentWidth(defaultText.length());
                    this.support.firePropertyChange(AbstractComponentController.PROP_REPAINT, false, true);
                }
                break;
        }

        // Validity is computed after any widening, so the new width already counts. Listeners hear
        // PROP_VALID only when the value flips.
        boolean valid = this.isValid;
        this.isValid = this.checkValidity();
        this.support.firePropertyChange(PROP_VALID, valid, this.isValid);
    }

}
