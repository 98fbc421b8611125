/*
 * The form of the add and edit variable dialogs: group, tag, size, data type, the direct address
 * fields At/Address/Bit (global variables only), initial value and comment, and a line for the
 * current validation message. Every edit fires PROP_FORM_CHANGED.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

import org.openide.util.NbBundle;

public class VariableFormPanel extends JPanel {

    public static final String PROP_FORM_CHANGED = "PropFormChanged";

    private final JComboBox<EnumGroup> group = new JComboBox<>();
    private final JTextField tag = new JTextField(20);
    /**
     * The size starts as "0", so an untouched form reports size "0".
     */
    private final JTextField size = new JTextField("0", 6);
    private final JComboBox<String> datatype = new JComboBox<>();
    private final JTextField at = new JTextField(6);
    private final JTextField address = new JTextField(6);
    private final JTextField bit = new JTextField(6);
    private final JTextField initialValue = new JTextField(20);
    private final JTextField comment = new JTextField(20);
    private final JLabel message = new JLabel(" ");
    /**
     * The labels of At, Address and Bit are kept so that setAddressVisible can hide them together
     * with their fields.
     */
    private final JLabel[] addressLabels = new JLabel[3];

    public VariableFormPanel() {
        super(new GridBagLayout());
        // Offers the type names in enum order. Because the combo is editable, a name not in the
        // list, such as a structure or function block type, can also be typed in.
        for (Iec61131Constants.DATATYPES type : Iec61131Constants.DATATYPES.values()) {
            datatype.addItem(type.name());
        }
        datatype.setEditable(true);
        message.setForeground(Color.RED);
        int row = 0;
        // Each addRow call puts the label in column 0 and the field in column 1, and returns the
        // next free row. The rows therefore follow the order of these calls.
        row = addRow(row, "group", group);
        row = addRow(row, "tag", tag);
        row = addRow(row, "size", size);
        row = addRow(row, "datatype", datatype);
        addressLabels[0] = label("at");
        row = addRow(row, addressLabels[0], at);
        addressLabels[1] = label("address");
        row = addRow(row, addressLabels[1], address);
        addressLabels[2] = label("bit");
        row = addRow(row, addressLabels[2], bit);
        row = addRow(row, "initialvalue", initialValue);
        row = addRow(row, "comment", comment);
        // The message label takes the row after the last field and spans both columns.
        GridBagConstraints c = new GridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0);
        add(message, c);

        DocumentListener listener = new DocumentListener() {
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
        };
        // One listener serves all seven text fields. The two combo boxes report through action
        // events instead, so text typed in the data type editor is not watched keystroke by
        // keystroke.
        for (JTextField field : new JTextField[]{tag, size, at, address, bit, initialValue, comment}) {
            field.getDocument().addDocumentListener(listener);
        }
        group.addActionListener(e -> changed());
        datatype.addActionListener(e -> changed());
    }

    private static JLabel label(String key) {
        // Label texts come from the bundle of VariablesTableTab under a "VariablesTableTab."
        // prefix; for example, key "tag" reads "VariablesTableTab.tag".
        return new JLabel(NbBundle.getMessage(VariablesTableTab.class, "VariablesTableTab." + key));
    }

    private int addRow(int row, String key, java.awt.Component field) {
        return addRow(row, label(key), field);
    }

    private int addRow(int row, JLabel label, java.awt.Component field) {
        add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 4), 0, 0));
        add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 4), 0, 0));
        return row + 1;
    }

    private void changed() {
        firePropertyChange(PROP_FORM_CHANGED, false, true);
    }

    public void setGroups(List<EnumGroup> groups, EnumGroup selected) {
        // A model built from an array selects its first item, so a null selected leaves the first
        // group chosen. With an empty list as well, getGroup returns null.
        group.setModel(new DefaultComboBoxModel<>(groups.toArray(new EnumGroup[0])));
        if (selected != null) {
            // A group that is not offered is appended, so a variable whose group is outside the
            // list can still show its own group.
            if (!groups.contains(selected)) {
                group.addItem(selected);
            }
            group.setSelectedItem(selected);
        }
    }

    public EnumGroup getGroup() {
        return (EnumGroup) group.getSelectedItem();
    }

    /**
     * Shows or hides the direct address fields At, Address and Bit.
     */
    public void setAddressVisible(boolean visible) {
        // The fields are hidden, not removed, so the grid keeps its rows; revalidate then lays the
        // form out again.
        at.setVisible(visible);
        address.setVisible(visible);
        bit.setVisible(visible);
        for (JLabel label : addressLabels) {
            label.setVisible(visible);
        }
        revalidate();
    }

    public boolean isAddressVisible() {
        // Only the Address field is checked, which works because setAddressVisible always sets all
        // three fields and their labels together.
        return address.isVisible();
    }

    public void setVariableSizeEditable(boolean editable) {
        // The size field stays visible but cannot be typed into.
        size.setEditable(editable);
    }

    public void setDatatypeEnabled(boolean enabled) {
        datatype.setEnabled(enabled);
    }

    public void setMessage(String text) {
        // Null shows a single space, the same text the label starts with.
        message.setText(text == null ? " " : text);
    }

    public String getTag() {
        return tag.getText().trim();
    }

    public void setTag(String value) {
        tag.setText(value);
    }

    public String getVariableSize() {
        return size.getText().trim();
    }

    public void setVariableSize(String value) {
        size.setText(value);
    }

    public String getDatatype() {
        // The combo is editable from construction, so the editor's text is read; this includes a
        // typed name not yet committed as the selection. The result is trimmed, and an empty
        // string is returned when there is no item.
        Object item = datatype.isEditable() ? datatype.getEditor().getItem() : datatype.getSelectedItem();
        return item == null ? "" : item.toString().trim();
    }

    public void setDatatype(String value) {
        // Because the combo is editable, a type name missing from the list is still accepted and
        // shown.
        datatype.setSelectedItem(value);
    }

    public String getAt() {
        return at.getText().trim();
    }

    public void setAt(String value) {
        at.setText(value);
    }

    public String getAddress() {
        return address.getText().trim();
    }

    public void setAddress(String value) {
        address.setText(value);
    }

    public String getBit() {
        return bit.getText().trim();
    }

    public void setBit(String value) {
        bit.setText(value);
    }

    public String getInitialValue() {
        return initialValue.getText().trim();
    }

    public void setInitialValue(String value) {
        initialValue.setText(value);
    }

    public String getComment() {
        // Unlike the other getters, the comment is returned untrimmed, so leading and trailing
        // spaces are kept.
        return comment.getText();
    }

    public void setComment(String value) {
        comment.setText(value);
    }
}
