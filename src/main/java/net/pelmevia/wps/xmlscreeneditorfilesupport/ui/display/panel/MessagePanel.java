/*
 * Settings of a message: its variable, refresh time, the table of value and text pairs (add and
 * remove rows) and the default text shown for a value with no text. A table edit is announced as
 * PropTextChanged with the edited text (getText), a default text edit as PropDefaultTextChanged.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

public class MessagePanel extends FormPanel {

    /**
     * The ordinals serve as the model's column indexes, so the header names given when the model
     * is created must stay in the order VALUE, TEXT.
     */
    public enum COLUMNS {
        VALUE, TEXT
    }

    private final JTextField update;
    private final JTextField defaultText;
    private final JCheckBox defaultTextSelected;
    /**
     * Starts with no rows; the add button fills both cells with Strings, and the value scan casts
     * the VALUE cell to String.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(new Object[]{
        NbBundle.getMessage(MessagePanel.class, "LBL_Value"), NbBundle.getMessage(MessagePanel.class, "LBL_Text")}, 0);
    private final JTable table = new JTable(tableModel);
    private final JButton remove = new JButton(NbBundle.getMessage(MessagePanel.class, "LBL_Remove"));
    /**
     * Holds the TEXT cell of the last updated row, or "" before any edit; removing rows leaves it
     * as it was.
     */
    private String text = "";

    public MessagePanel() {
        super("LBL_Message");
        addVariableRow();
        update = addRow("LBL_Update", textField("PropUpdate"));
        defaultText = addRow("LBL_DefaultText", textField("PropDefaultTextChanged"));
        defaultTextSelected = addRow("LBL_DefaultTextSelected", checkBox("PropDefaultTextSelected"));

        JButton add = new JButton(NbBundle.getMessage(MessagePanel.class, "LBL_Add"));
        add.addActionListener(e -> {
            // the next value after the largest one of the table
            int value = 0;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                try {
                    value = Math.max(value, Integer.parseInt((String) tableModel.getValueAt(i, COLUMNS.VALUE.ordinal())) + 1);
                } catch (NumberFormatException ex) {
                    // a value being typed: not counted
                }
            }
            // Adding a row fires an INSERT event, so the model listener announces PropTextChanged
            // with the unchanged text.
            tableModel.addRow(new Object[]{String.valueOf(value), ""});
        });
        remove.addActionListener(e -> {
            // The selection is read first; stopping the editor commits the typed cell, which fires
            // an UPDATE event and the announcement of its text before any row goes.
            int[] rows = table.getSelectedRows();
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            // Going from the last selected row back keeps the smaller indexes valid: for rows 1
            // and 3, row 3 goes first, while going forward would shift old row 3 to index 2.
            for (int i = rows.length - 1; i >= 0; i--) {
                tableModel.removeRow(table.convertRowIndexToModel(rows[i]));
            }
        });
        table.getSelectionModel().addListSelectionListener(e -> updateTableButtons());
        tableModel.addTableModelListener(e -> {
            // The range check skips events with no real row, such as a structure change (first row
            // -1) or a full-data change on an empty table (first row 0, no rows); the TEXT cell is
            // read even when only VALUE was edited.
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getFirstRow() < tableModel.getRowCount()) {
                Object value = tableModel.getValueAt(e.getFirstRow(), COLUMNS.TEXT.ordinal());
                text = value == null ? "" : value.toString();
            }
            // Fired for every event type; with a null old value, listeners are told even when the
            // text did not change.
            firePropertyChange("PropTextChanged", null, text);
            updateTableButtons();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        JPanel tablePanel = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(300, 120));
        tablePanel.add(scroll, BorderLayout.CENTER);
        tablePanel.add(buttons, BorderLayout.SOUTH);
        addRow("LBL_Messages", tablePanel);
        updateTableButtons();
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * The text of the row edited last.
     */
    public String getText() {
        return text;
    }

    /**
     * Public so a caller that fills or clears the model can bring the remove button in line with
     * the selection.
     */
    public void updateTableButtons() {
        remove.setEnabled(table.getSelectedRowCount() > 0);
    }

    public String getUpdate() {
        return update.getText();
    }

    public void setUpdate(String value) {
        update.setText(value);
    }

    public String getDefaultText() {
        return defaultText.getText();
    }

    public void setDefaultText(String value) {
        defaultText.setText(value);
    }

    public boolean isDefaultTextSelected() {
        return defaultTextSelected.isSelected();
    }

    public void setDefaultTextSelected(boolean value) {
        defaultTextSelected.setSelected(value);
    }
}
