/*
 * Table model of the log window that keeps a tooltip text for each row. The texts follow the rows
 * when rows are removed, and a model emptied through its data vector drops the stale texts before
 * the next row is added.
 */
package net.pelmevia.wps.xmllogsapi.controller;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TooltipTableModel extends DefaultTableModel {

    private final Vector<String> tooltips = new Vector<>();

    public TooltipTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    /** Adds a row with its tooltip; rows added without one have none. */
    public void addRowTooltip(Object[] row, String tooltip) {
        tooltips.setSize(getRowCount());
        addRow(row);
        tooltips.add(tooltip);
    }

    /**
     * @return the tooltip of a row of the model, or null when the row has none or does not exist
     */
    public String getRowTooltip(int modelRow) {
        if (modelRow < 0 || modelRow >= getRowCount() || modelRow >= tooltips.size()) {
            return null;
        }
        return tooltips.get(modelRow);
    }

    @Override
    public void removeRow(int row) {
        super.removeRow(row);
        if (row < tooltips.size()) {
            tooltips.remove(row);
        }
    }

    @Override
    public void setRowCount(int rowCount) {
        super.setRowCount(rowCount);
        if (tooltips.size() > rowCount) {
            tooltips.setSize(rowCount);
        }
    }
}
