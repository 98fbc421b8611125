/*
 * The form of the motor characteristics dialog: a serial-number field with a search button, the
 * two-column table of the motor's data and a status line. Search (the button or Enter in the
 * field) fires "PropSelectedSearch", which MotorCharacteristicsController handles.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

public class MotorCharacteristicsPanel extends JPanel {

    private final JTextField txtSerialNumber = new JTextField(16);
    /**
     * The model has the two columns and no rows at first. Every cell refuses editing, so the table
     * only displays what the controller puts into the model through getTblModel.
     */
    private final DefaultTableModel tblModel = new DefaultTableModel(new Object[]{
        NbBundle.getMessage(MotorCharacteristicsPanel.class, "MotorCharacteristicsPanel.column.name"),
        NbBundle.getMessage(MotorCharacteristicsPanel.class, "MotorCharacteristicsPanel.column.value")}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(tblModel);
    private final JLabel lblStatus = new JLabel(" ");

    public MotorCharacteristicsPanel() {
        super(new BorderLayout(4, 4));
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        search.add(new JLabel(NbBundle.getMessage(MotorCharacteristicsPanel.class, "MotorCharacteristicsPanel.lblSerialNumber.text")));
        search.add(txtSerialNumber);
        JButton btnSearch = new JButton(NbBundle.getMessage(MotorCharacteristicsPanel.class, "MotorCharacteristicsPanel.btnSearch.text"));
        search.add(btnSearch);
        // The button and Enter in the field both send the untrimmed text as the new value with a
        // null old value. The event therefore fires on every search, even for the same number
        // twice. getSerialNumber gives the trimmed form of the same text.
        btnSearch.addActionListener(e -> firePropertyChange("PropSelectedSearch", null, txtSerialNumber.getText()));
        txtSerialNumber.addActionListener(e -> firePropertyChange("PropSelectedSearch", null, txtSerialNumber.getText()));
        add(search, BorderLayout.NORTH);
        // With the header removed, the table shows only its rows of names and values.
        table.setTableHeader(null);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(lblStatus, BorderLayout.SOUTH);
    }

    public DefaultTableModel getTblModel() {
        return tblModel;
    }

    public String getSerialNumber() {
        return txtSerialNumber.getText().trim();
    }

    public void setStatusSuccess(String status) {
        // The status colour is reset to the look and feel's label colour, which undoes the red
        // left by setStatusFail.
        lblStatus.setForeground(UIManager.getColor("Label.foreground"));
        lblStatus.setText(status);
    }

    public void setStatusFail(String status) {
        lblStatus.setForeground(Color.RED);
        lblStatus.setText(status);
    }

    /**
     * The icon is shown on the status label beside the status text and stays until it is replaced.
     */
    public void setImage(Icon icon) {
        lblStatus.setIcon(icon);
    }

    /** Sizes the table to its rows and the label column to its longest label. */
    public void updateSizes() {
        // The table is told the rows changed after the model was filled, then the names in column
        // 0 are measured with the table font. For example, a longest name 100 px wide gives column
        // 0 a width of 116 px and a viewport 436 px wide (116 + 320). Five rows of 16 px give a
        // height of 80 px, and an empty model still keeps the height of one row.
        tblModel.fireTableDataChanged();
        int width = 0;
        for (int row = 0; row < tblModel.getRowCount(); row++) {
            width = Math.max(width, table.getFontMetrics(table.getFont()).stringWidth(String.valueOf(tblModel.getValueAt(row, 0))));
        }
        table.getColumnModel().getColumn(0).setPreferredWidth(width + 16);
        table.getColumnModel().getColumn(1).setPreferredWidth(320);
        table.setPreferredScrollableViewportSize(new Dimension(width + 336, table.getRowHeight() * Math.max(tblModel.getRowCount(), 1)));
    }

    /**
     * The cursor is set on the panel, so its children show it unless they set a cursor of their
     * own. setMouseDefaultCursor undoes it.
     */
    public void setMouseWaitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setMouseDefaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }
}
