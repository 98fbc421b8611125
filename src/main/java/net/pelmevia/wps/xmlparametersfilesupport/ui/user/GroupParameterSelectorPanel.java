/*
 * The step of the new parameter file wizard that picks the groups the file shows: a table of the
 * device's groups, indented by depth, with a check box each.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public final class GroupParameterSelectorPanel extends JPanel {

    private final DefaultTableModel tableModel = new DefaultTableModel(new Object[]{"", Bundle.SELECT_GROUPS()}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }
    };

    public GroupParameterSelectorPanel() {
        super(new BorderLayout());
        setName(Bundle.SELECT_GROUPS());
        JTable table = new JTable(tableModel);
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 300));
        add(scroll, BorderLayout.CENTER);
    }

    /** @return a row per group: whether it is shown, and its text */
    public DefaultTableModel getTableModel() {
        return tableModel;
    }
}
