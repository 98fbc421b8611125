/*
 * Editor of a bitfield cell: a panel of the fields' check boxes (one bit each) and combos (a value
 * of several bits each) that the table's cell editor fills, and the value they make together.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class BitFieldCellEditor extends DefaultCellEditor {

    private final JPanel panel;
    /** The bit of each check box, in the order they were added. */
    private final List<Object[]> checkBoxes = new ArrayList<>();
    /** Each combo with its first bit and its width. */
    private final List<Object[]> comboBoxes = new ArrayList<>();
    private int nextBit;

    public BitFieldCellEditor(JPanel panel) {
        super(new JTextField());
        this.panel = panel;
    }

    /**
     * @return the bits of a value, lowest first: 6 on 4 bits gives false, true, true, false
     */
    public static boolean[] toBinary(long value, int bits) {
        boolean[] binary = new boolean[Math.max(bits, 1)];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = ((value >> i) & 1) == 1;
        }
        return binary;
    }

    /** Removes the fields of the previous edit. */
    public void clear() {
        panel.removeAll();
        checkBoxes.clear();
        comboBoxes.clear();
        nextBit = 0;
    }

    /** Adds a label, or a check box that stands for the bit after the fields added before it. */
    public void addComponent(JComponent component) {
        if (component instanceof JCheckBox) {
            checkBoxes.add(new Object[]{component, nextBit++});
        }
        panel.add(component);
    }

    /** Adds the combo of a field of {@code size} bits from bit {@code offset}; its selected index is the field's value. */
    public void addComboBox(JComboBox<?> comboBox, int offset, int size) {
        comboBoxes.add(new Object[]{comboBox, offset, size});
        nextBit = offset + size;
        panel.add(comboBox);
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        long value = 0;
        for (Object[] c : checkBoxes) {
            if (((JCheckBox) c[0]).isSelected()) {
                value |= 1L << (Integer) c[1];
            }
        }
        for (Object[] c : comboBoxes) {
            long field = Math.max(((JComboBox<?>) c[0]).getSelectedIndex(), 0);
            value |= (field & ((1L << (Integer) c[2]) - 1)) << (Integer) c[1];
        }
        return String.valueOf(value);
    }
}
