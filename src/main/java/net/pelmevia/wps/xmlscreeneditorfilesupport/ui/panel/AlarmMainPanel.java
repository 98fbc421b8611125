/*
 * The alarm table editor: above, how the device keeps its alarm history (general alarms, file
 * format, which alarms, file interval, number of files); below, one row per alarm: the BOOL
 * variable, the edge that raises the alarm, the first text line, the second text line (which may
 * show a variable's value at its {0}, edited in a dialog) and whether the row is compiled. Rows are
 * added and removed with the buttons. Every edit is announced as PropAlarmChanged.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.function.Supplier;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AlarmEdges;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.TextVariable;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesEditPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

public class AlarmMainPanel extends JPanel implements AlarmEdges {

    /**
     * Fired with old value false and new value true, so it is never suppressed as unchanged and
     * carries no data; listeners read the state through the getters and the table model.
     */
    public static final String PROP_ALARM_CHANGED = "PropAlarmChanged";

    /**
     * Declaration order is the model's column order and the order of each row array; type is what
     * getColumnClass reports, which lets JTable draw SELECTED as a check box.
     */
    public enum COLUMNS {
        VARIABLE(String.class), EDGE(AlarmEdges.EDGE.class), TEXT1(String.class), TEXT2(TextVariable.class), SELECTED(Boolean.class);

        private final Class<?> type;

        COLUMNS(Class<?> type) {
            this.type = type;
        }

        /**
         * Looks up the header text under "COLUMN_" plus the constant's name, e.g. COLUMN_TEXT2.
         */
        String displayName() {
            return NbBundle.getMessage(AlarmMainPanel.class, "COLUMN_" + name());
        }
    }

    /**
     * One column per COLUMNS constant and no rows; a column index maps to
     * COLUMNS.values()[column].
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(0, COLUMNS.values().length) {
        @Override
        public String getColumnName(int column) {
            return COLUMNS.values()[column].displayName();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return COLUMNS.values()[column].type;
        }
    };
    private final JTable table = new JTable(tableModel);
    private final JCheckBox generalAlarms = new JCheckBox();
    private final JComboBox<AbstractAlarmController.ALARM_FILE_TYPE> fileFormat = new JComboBox<>(AbstractAlarmController.ALARM_FILE_TYPE.values());
    private final JComboBox<AbstractAlarmController.ALARM_TYPE> type = new JComboBox<>(AbstractAlarmController.ALARM_TYPE.values());
    private final JComboBox<AbstractAlarmController.ALARM_FILE_INTERVAL> fileInterval = new JComboBox<>(AbstractAlarmController.ALARM_FILE_INTERVAL.values());
    /**
     * Starts at 1 and steps by 1 between 1 and Short.MAX_VALUE (32767); built from ints, it holds
     * Integer values, which getNumberOfFiles casts.
     */
    private final JSpinner numberOfFiles = new JSpinner(new SpinnerNumberModel(1, 1, Short.MAX_VALUE, 1));
    private final JButton remove = new JButton(NbBundle.getMessage(AlarmMainPanel.class, "LBL_RemoveRow"));
    /**
     * Each call makes a new panel for one edit; setVariableEditors replaces these default makers.
     */
    private Supplier<VariablesEditPanel> markerEditor = VariablesEditPanel::new;
    private Supplier<VariablesEditPanel> valueEditor = VariablesEditPanel::new;

    public AlarmMainPanel() {
        super(new BorderLayout());
        JPanel settings = new JPanel(new GridBagLayout());
        settings.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AlarmMainPanel.class, "LBL_History")));
        addSetting(settings, 0, "LBL_GeneralAlarms", generalAlarms);
        addSetting(settings, 1, "LBL_FileFormat", fileFormat);
        addSetting(settings, 2, "LBL_Type", type);
        addSetting(settings, 3, "LBL_FileInterval", fileInterval);
        addSetting(settings, 4, "LBL_NumberOfFiles", numberOfFiles);
        // Every settings control reports through changed(), so loading values with the setters
        // below can announce PropAlarmChanged as well.
        generalAlarms.addItemListener(e -> changed());
        fileFormat.addActionListener(e -> changed());
        type.addActionListener(e -> changed());
        fileInterval.addActionListener(e -> changed());
        numberOfFiles.addChangeListener(e -> changed());

        table.setRowHeight(24);
        table.getColumnModel().getColumn(COLUMNS.VARIABLE.ordinal()).setCellEditor(new VariableCellEditor());
        table.getColumnModel().getColumn(COLUMNS.EDGE.ordinal()).setCellEditor(new DefaultCellEditor(new JComboBox<>(EDGE.values())));
        // A DefaultCellEditor over a text field starts on a double-click; isEditStart gives the
        // two custom editors the same behaviour.
        table.getColumnModel().getColumn(COLUMNS.TEXT1.ordinal()).setCellEditor(new DefaultCellEditor(new JTextField()));
        table.getColumnModel().getColumn(COLUMNS.TEXT2.ordinal()).setCellEditor(new TextVariableCellEditor());
        // With the option on, text "T {0} high" and variable "X1" show as "T <X1> high", every {0}
        // being replaced; with it off the text shows as stored, and an empty cell shows nothing.
        table.getColumnModel().getColumn(COLUMNS.TEXT2.ordinal()).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                TextVariable text = (TextVariable) value;
                setText(text == null ? "" : text.isTextVariableOption()
                        ? text.getText().replace("{0}", "<" + text.getVariable() + ">") : text.getText());
            }
        });
        table.getSelectionModel().addListSelectionListener(e -> remove.setEnabled(table.getSelectedRowCount() > 0));
        // Inserts, removals and cell updates of the model all announce PropAlarmChanged.
        tableModel.addTableModelListener(e -> changed());

        JButton add = new JButton(NbBundle.getMessage(AlarmMainPanel.class, "LBL_AddRow"));
        add.addActionListener(e -> {
            // A new row has no variable, a rising edge, empty lines, length 5, no decimals,
            // position 0 and is compiled; length, decimals and position match the dialog's
            // fallbacks for missing values.
            TextVariable text = new TextVariable();
            text.setText("");
            text.setLength(5);
            text.setNdec(0);
            text.setPosition(0);
            tableModel.addRow(new Object[]{"", EDGE.RISING, "", text, Boolean.TRUE});
        });
        remove.addActionListener(e -> {
            // Cancelling drops an open edit, so no value is written back into a row that is being
            // removed.
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            int[] rows = table.getSelectedRows();
            // Rows go from the last selected back, so the smaller indexes stay valid while
            // removing.
            for (int i = rows.length - 1; i >= 0; i--) {
                tableModel.removeRow(rows[i]);
            }
        });
        remove.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);

        JPanel top = new JPanel(new BorderLayout());
        // WEST keeps the settings at their preferred width instead of stretching them across the
        // panel.
        top.add(settings, BorderLayout.WEST);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Puts the label of key at the start of the row and field in the second cell, stretched across
     * it; the same constraints object can be changed between the two adds because GridBagLayout
     * keeps a copy of each.
     */
    private static void addSetting(JPanel panel, int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 6, 2, 6);
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(NbBundle.getMessage(AlarmMainPanel.class, key)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    private void changed() {
        firePropertyChange(PROP_ALARM_CHANGED, false, true);
    }

    public JTable getTable() {
        return table;
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * The makers of the variable fields: of the alarm's BOOL variable and of the variable a
     * second line shows.
     */
    public void setVariableEditors(Supplier<VariablesEditPanel> markerEditor, Supplier<VariablesEditPanel> valueEditor) {
        // Takes effect with the next editor or dialog opened; a panel already showing stays.
        this.markerEditor = markerEditor;
        this.valueEditor = valueEditor;
    }

    public boolean isGeneralAlarms() {
        return generalAlarms.isSelected();
    }

    public void setGeneralAlarms(boolean value) {
        generalAlarms.setSelected(value);
    }

    public AbstractAlarmController.ALARM_FILE_TYPE getFileFormat() {
        return (AbstractAlarmController.ALARM_FILE_TYPE) fileFormat.getSelectedItem();
    }

    public void setFileFormat(AbstractAlarmController.ALARM_FILE_TYPE value) {
        // A value not among the combo's items leaves the selection as it was, since the combo is
        // not editable.
        fileFormat.setSelectedItem(value);
    }

    public AbstractAlarmController.ALARM_TYPE getType() {
        return (AbstractAlarmController.ALARM_TYPE) type.getSelectedItem();
    }

    public void setType(AbstractAlarmController.ALARM_TYPE value) {
        type.setSelectedItem(value);
    }

    public AbstractAlarmController.ALARM_FILE_INTERVAL getFileInterval() {
        return (AbstractAlarmController.ALARM_FILE_INTERVAL) fileInterval.getSelectedItem();
    }

    public void setFileInterval(AbstractAlarmController.ALARM_FILE_INTERVAL value) {
        fileInterval.setSelectedItem(value);
    }

    public int getNumberOfFiles() {
        return (Integer) numberOfFiles.getValue();
    }

    public void setNumberOfFiles(int value) {
        numberOfFiles.setValue(value);
    }

    /**
     * Edits the variable of a row in a variable field, which keeps only a name of its list.
     */
    private final class VariableCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * The panel of the current edit, set in getTableCellEditorComponent; getCellEditorValue
         * reads it, so a value is only asked for after an edit has started.
         */
        private VariablesEditPanel panel;

        @Override
        public boolean isCellEditable(EventObject e) {
            return isEditStart(e);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // A fresh panel per edit, preset with the cell's name.
            panel = markerEditor.get();
            panel.setSelectedVariable((String) value);
            return panel;
        }

        @Override
        public Object getCellEditorValue() {
            return panel.getSelectedVariable();
        }
    }

    /**
     * Edits the second line of a row in a dialog: its text, and whether and how the {0} in it
     * shows a variable.
     */
    private final class TextVariableCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * The editor shown in the cell: a double-click shows the button and a click on it opens
         * the dialog; OK stops the edit so JTable writes getCellEditorValue into the model (and
         * changed() fires), while cancel leaves the model untouched.
         */
        private final JButton button = new JButton();
        /**
         * The cell's value while editing, swapped on OK for the dialog's new copy; the object in
         * the model is not changed in place.
         */
        private TextVariable value;

        TextVariableCellEditor() {
            button.setHorizontalAlignment(JButton.LEFT);
            button.addActionListener(e -> {
                TextVariable edited = editTextVariable(value);
                if (edited != null) {
                    value = edited;
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            });
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            return isEditStart(e);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.value = (TextVariable) value;
            // The button shows the stored text with {0} as typed, unlike the column's renderer.
            button.setText(this.value == null ? "" : this.value.getText());
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            return value;
        }
    }

    /**
     * A cell is edited on a double-click (as the text cells), so a click only selects its row.
     */
    private static boolean isEditStart(EventObject e) {
        // Keyboard starts and calls with no event count as a start: null is no MouseEvent, so the
        // method gives true.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }

    /**
     * @return the edited copy, or null when the dialog was cancelled
     */
    private TextVariable editTextVariable(TextVariable value) {
        // Preset from value; a missing length, decimals or position falls back to 5, 0 and 0, and
        // stored numbers must lie in the spinner ranges (length 1 to 20, decimals 0 to 10,
        // position 0 to 19) or the SpinnerNumberModel constructor throws IllegalArgumentException.
        JTextField text = new JTextField(value.getText(), 20);
        JCheckBox option = new JCheckBox(NbBundle.getMessage(AlarmMainPanel.class, "LBL_ShowVariable"), value.isTextVariableOption());
        VariablesEditPanel variable = valueEditor.get();
        variable.setSelectedVariable(value.getVariable());
        JSpinner length = new JSpinner(new SpinnerNumberModel(value.getLength() == null ? 5 : value.getLength().intValue(), 1, 20, 1));
        JSpinner ndec = new JSpinner(new SpinnerNumberModel(value.getNdec() == null ? 0 : value.getNdec().intValue(), 0, 10, 1));
        JSpinner position = new JSpinner(new SpinnerNumberModel(value.getPosition() == null ? 0 : value.getPosition().intValue(), 0, 19, 1));
        JCheckBox leadingZeros = new JCheckBox("", value.isLeadingZeros());
        JPanel form = new JPanel(new GridBagLayout());
        addSetting(form, 0, "LBL_Text2", text);
        addSetting(form, 1, "LBL_Option", option);
        addSetting(form, 2, "LBL_Variable", variable);
        addSetting(form, 3, "LBL_Length", length);
        addSetting(form, 4, "LBL_Ndec", ndec);
        addSetting(form, 5, "LBL_Position", position);
        addSetting(form, 6, "LBL_LeadingZeros", leadingZeros);
        DialogDescriptor descriptor = new DialogDescriptor(form, NbBundle.getMessage(AlarmMainPanel.class, "LBL_EditText2"));
        // a line that shows a variable needs one
        Runnable check = () -> descriptor.setValid(!option.isSelected() || !variable.getSelectedVariable().isEmpty());
        option.addItemListener(e -> check.run());
        variable.addPropertyChangeListener(e -> check.run());
        check.run();
        // Cancel, closing the dialog or any answer other than OK returns null, and the caller then
        // cancels the edit.
        if (DialogDisplayer.getDefault().notify(descriptor) != DialogDescriptor.OK_OPTION) {
            return null;
        }
        // A new object is built, so value itself stays as it was; the variable is kept even with
        // the option off.
        TextVariable edited = new TextVariable();
        edited.setText(text.getText());
        edited.setTextVariableOption(option.isSelected());
        edited.setVariable(variable.getSelectedVariable());
        // The spinner models were built from ints, so their values are Integers.
        edited.setLength((Integer) length.getValue());
        edited.setNdec((Integer) ndec.getValue());
        edited.setPosition((Integer) position.getValue());
        edited.setLeadingZeros(leadingZeros.isSelected());
        return edited;
    }
}
