/*
 * The table of the parameter editor: one row per row model that the user did not hide (and that
 * the access rights show while monitoring), one column per RowModel.COLUMN. Editing the user or
 * monitored cell sets the row's value from the text; values changed by the file or the device
 * repaint their cell, in bold once. Hiding and showing rows fires row deletions and insertions.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterDataNode.UserParameterController.AccessControlMonitoring;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel.COLUMN;

public final class ParameterTableModel extends AbstractTableModel implements PropertyChangeListener {

    private final List<RowModel> allRows;
    private final List<RowModel> rows = new ArrayList<>();
    private final Set<String> boldCells = new HashSet<>();
    private List<AccessControlMonitoring> monitoring;

    private ParameterTableModel(List<RowModel> allRows, List<AccessControlMonitoring> monitoring) {
        this.allRows = allRows;
        this.monitoring = monitoring;
        allRows.forEach(r -> r.addPropertyChangeListener(this));
        applyMonitoring();
        allRows.stream().filter(this::isShown).forEach(rows::add);
    }

    /**
     * @param rows the rows, in the order shown
     * @param monitoring the access rights while monitoring, or the empty list when not
     */
    public static ParameterTableModel createTableModel(List<RowModel> rows, List<AccessControlMonitoring> monitoring) {
        return new ParameterTableModel(rows, monitoring);
    }

    private boolean isMonitoring() {
        return !monitoring.isEmpty();
    }

    private boolean isShown(RowModel row) {
        return row.isUserVisible() && (!isMonitoring() || row.isMonitoringVisible());
    }

    private void applyMonitoring() {
        if (isMonitoring()) {
            allRows.forEach(r -> r.setMonitoringVisible(monitoring.stream().anyMatch(m -> m.getId().equals(r.getParameterId()) && m.isVisible())));
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN.values().length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN.values()[column].columName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RowModel row = rows.get(rowIndex);
        switch (COLUMN.values()[columnIndex]) {
            case NUMBER:
                return row.getParameterDisplayName();
            case FUNCTION:
                return row.getText();
            case USER:
                return row.getUser();
            case MONITORED:
                return row.getMonitoring();
            case UNIT:
                return row.getUnit();
            case FACTORY_SETTINGS:
                return row.getDefaultSettings();
            case MINIMUM:
                return row.getMinimum();
            case MAXIMUM:
                return row.getMaximum();
            default:
                return row.getDatatype();
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RowModel row = rows.get(rowIndex);
        String text = String.valueOf(value);
        if (columnIndex == COLUMN.USER.ordinal() && !text.equals(row.getUser())) {
            row.setUser(text);
        } else if (columnIndex == COLUMN.MONITORED.ordinal() && !text.equals(row.getMonitoring())) {
            row.setMonitoring(text);
        }
    }

    /** @return whether the cells of the column can be edited at all: the user column, and the monitored one while monitoring */
    public boolean isColumnEditable(int columnIndex) {
        return columnIndex == COLUMN.USER.ordinal() || (columnIndex == COLUMN.MONITORED.ordinal() && isMonitoring());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!isColumnEditable(columnIndex)) {
            return false;
        }
        RowModel row = rows.get(rowIndex);
        boolean editable = !row.isReadOnly() && !row.isAcessoryDisable();
        if (columnIndex == COLUMN.USER.ordinal()) {
            return editable && row.isUserControlEnable();
        }
        boolean readOnlyRight = monitoring.stream().anyMatch(m -> m.getId().equals(row.getParameterId()) && m.isReadOnly());
        return editable && !readOnlyRight && row.isMonitoringControlEnable();
    }

    public RowModel getRowModel(int rowIndex) {
        return rows.get(rowIndex);
    }

    /** @return the row's index in the table, -1 when it is not shown */
    public int getIndex(RowModel row) {
        return rows.indexOf(row);
    }

    public boolean isBold(int rowIndex, int columnIndex) {
        return boldCells.contains(rows.get(rowIndex).getParameterId() + ":" + columnIndex);
    }

    public void setBold(int rowIndex, int columnIndex, boolean bold) {
        String key = rows.get(rowIndex).getParameterId() + ":" + columnIndex;
        if (bold) {
            boldCells.add(key);
        } else {
            boldCells.remove(key);
        }
    }

    /** @return whether the row's monitored value equals its user value (or none was read yet) */
    public boolean monitoredUserValueEquals(int rowIndex) {
        RowModel row = rows.get(rowIndex);
        String monitored = row.getMonitoring();
        return monitored.isEmpty() || monitored.equals(row.getUser());
    }

    /** @return the rows the user hid */
    public List<RowModel> getHiddenRows() {
        return allRows.stream().filter(r -> !r.isUserVisible()).collect(Collectors.toList());
    }

    /** Drops the rows no longer shown and inserts the rows shown again, in their order. */
    public void updateTable() {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!isShown(rows.get(i))) {
                rows.remove(i);
                fireTableRowsDeleted(i, i);
            }
        }
        int j = 0;
        for (RowModel row : allRows) {
            if (isShown(row)) {
                if (j >= rows.size() || rows.get(j) != row) {
                    rows.add(j, row);
                    fireTableRowsInserted(j, j);
                }
                j++;
            }
        }
    }

    /** Stops listening to the rows, when the table gets another model. */
    public void removeTableModel() {
        allRows.forEach(r -> r.removePropertyChangeListener(this));
    }

    /**
     * @param monitoring the access rights while monitoring, or the empty list when monitoring
     * stops
     */
    public void setMonitoring(List<AccessControlMonitoring> monitoring) {
        this.monitoring = monitoring;
        applyMonitoring();
        updateTable();
        fireTableDataChanged();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // values read by the communication's threads are shown from the event thread
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> propertyChange(evt));
            return;
        }
        RowModel row = (RowModel) evt.getSource();
        int index = rows.indexOf(row);
        if (index < 0) {
            return;
        }
        if (RowModel.PROP_DEVICE_UPDATE.equals(evt.getPropertyName()) && evt.getNewValue() instanceof COLUMN) {
            setBold(index, ((COLUMN) evt.getNewValue()).ordinal(), true);
        }
        fireTableRowsUpdated(index, index);
    }
}
