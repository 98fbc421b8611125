/*
 * Presents a list of Channel objects as a Swing table with one row per channel, in list order, and
 * one column per Columns constant. Every column lookup turns the column index into a constant
 * through Columns.values(). Cell reads call the matching channel getter. Edits to the eight
 * display-setting columns go back through channel setters and fire a single-cell update. Whether a
 * cell can be edited depends on the channel's enable, visible and auto-scale flags. As a
 * PropertyChangeListener, the model turns a channel's property change into a repaint of one cell
 * in that channel's row.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChannelTableModel extends AbstractTableModel implements PropertyChangeListener {

    /**
     * The order of the constants is the column order. getColumnCount, getColumnName,
     * getColumnClass and the switches below all index Columns.values() by column index, and
     * isStatusOK uses STATUS.ordinal(). Reordering or inserting a constant therefore moves a
     * column's header, type and data together.
     */
    public enum Columns {

        COLOR(Color.class, Bundle.ChannelTableModel_COLOR()),
        ADDRESS(String.class, Bundle.ChannelTableModel_ADDRESS()),
        NUMBER(Integer.class, Bundle.ChannelTableModel_NUMBER()),
        DEVICE(String.class, Bundle.ChannelTableModel_DEVICE()),
        VARIABLE(String.class, Bundle.ChannelTableModel_VARIABLE()),
        VISIBLE(Boolean.class, Bundle.ChannelTableModel_VISIBLE()),
        AXIS_VISIBLE(Boolean.class, Bundle.ChannelTableModel_AXIS_VISIBLE()),
        AUTO_SCALE(Boolean.class, Bundle.ChannelTableModel_AUTO_SCALE()),
        MAXIMUM(Double.class, Bundle.ChannelTableModel_MAXIMUM()),
        MINIMUM(Double.class, Bundle.ChannelTableModel_MINIMUM()),
        SCALE(Double.class, Bundle.ChannelTableModel_SCALE()),
        OFFSET(Double.class, Bundle.ChannelTableModel_OFFSET()),
        POINT_A(String.class, Bundle.ChannelTableModel_POINT_A()),
        POINT_B(String.class, Bundle.ChannelTableModel_POINT_B()),
        DELTA(String.class, Bundle.ChannelTableModel_DELTA()),
        UNIT(String.class, Bundle.ChannelTableModel_UNIT()),
        STATUS(String.class, Bundle.ChannelTableModel_STATUS());

        /**
         * Returned by getColumnClass, which JTable uses to pick a renderer and an editor for the
         * column.
         */
        private final Class<?> clazz;
        private final String columnName;

        private Columns(Class<?> clazz, String columnName) {
            this.clazz = clazz;
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }

        public Class<?> getClazz() {
            return clazz;
        }
    }

    /**
     * The row index is the position in this list, so add and remove must keep table events in step
     * with it.
     */
    private final List<Channel> channels = new ArrayList<>();

    public ChannelTableModel() {
    }

    /**
     * Returns a read-only view, so callers cannot bypass the table events, but they do see later
     * changes to the list.
     */
    public List<Channel> getChannels() {
        return Collections.unmodifiableList(channels);
    }

    public void addChannels(List<Channel> channels) {
        int first = this.channels.size();
        this.channels.addAll(channels);
        if (this.channels.size() > first) {
            fireTableRowsInserted(first, this.channels.size() - 1);
        }
    }

    /**
     * Appends the channel at the end and reports the last row as the inserted row.
     */
    public void addChannel(Channel channel) {
        channels.add(channel);
        fireTableRowsInserted(channels.size() - 1, channels.size() - 1);

    }

    public void removeChannel(Channel channel) {
        // The index is captured before removal because afterwards indexOf can no longer find the
        // channel.
        int index = channels.indexOf(channel);
        channels.remove(channel);
        fireTableRowsDeleted(index, index);
    }

    public void removeAllChannels() {
        channels.clear();
        fireTableRowsDeleted(-1, -1);
    }

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return Columns.values()[columnIndex].getColumnName();
    }

    @Override
    public Class<?> getColumnClass(int c) {
        return Columns.values()[c].getClazz();
    }

    @Override
    public int getRowCount() {
        return channels.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Channel channel = channels.get(rowIndex);
        switch (Columns.values()[columnIndex]) {

            case VISIBLE:
            case COLOR:
            case AXIS_VISIBLE:
                return channel.isChannelEnable();
            case AUTO_SCALE:
                return channel.isChannelVisible();
            case MINIMUM:
            case MAXIMUM:
            case OFFSET:
            case SCALE:
                return !channel.isChannelAutoScale() && channel.isChannelVisible();
        }
        return false;
    }

    public boolean isStatusOK(int rowIndex) {
        // Reads the STATUS cell, casts it to the status enum, and checks it by identity against
        // OK.
        return (ChannelProvider.MONITORING_VARIABLE_STATUS) getValueAt(rowIndex, Columns.STATUS.ordinal()) == ChannelProvider.MONITORING_VARIABLE_STATUS.OK;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Channel channel = channels.get(rowIndex);

        switch (Columns.values()[columnIndex]) {

            case VISIBLE:
                return channel.isChannelVisible();
            case COLOR:
                return channel.getChannelColor();
            case AXIS_VISIBLE:
                return channel.isChannelAxisVisible();
            case AUTO_SCALE:
                return channel.isChannelAutoScale();
            case MINIMUM:
                return channel.getFormatValueInString(channel.getChannelMinimum());
            case MAXIMUM:
                return channel.getFormatValueInString(channel.getChannelMaximum());
            case OFFSET:
                return channel.getFormatValueInString(channel.getChannelOffset());
            case SCALE:
                return channel.getFormatValueInString(channel.getChannelScale());
            case ADDRESS:
                return channel.getChannelDeviceAddress();
            case NUMBER:
                return channel.getChannelNumber();
            case DEVICE:
                return channel.getChannelDevice();
            case VARIABLE:
                return channel.getChannelVariableName();
            case POINT_A:
                return channel.getFormatValueInString(channel.getChannelPointA());
            case POINT_B:
                return channel.getFormatValueInString(channel.getChannelPointB());
            case DELTA:
                return channel.getFormatValueInString(channel.getChannelDelta());
            case UNIT:
                return channel.getChannelUnit();
            case STATUS:
                return channel.getChannelStatus();

        }
        return null;
    }

    @Override
    public synchronized void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // ScopePanel's DoubleEditor gives null for text that is no number: the cell keeps its value
        if (aValue == null) {
            return;
        }
        ChannelProvider channel = channels.get(rowIndex);

        switch (Columns.values()[columnIndex]) {

            case VISIBLE:
                channel.setChannelVisible((Boolean) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case COLOR:
                channel.setChannelColor((Color) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case AXIS_VISIBLE:
                channel.setChannelAxisVisible((Boolean) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case AUTO_SCALE:
                channel.setChannelAutoScale((Boolean) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case MINIMUM:
                channel.setChannelMinimum((Double) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case MAXIMUM:
                channel.setChannelMaximum((Double) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case OFFSET:
                channel.setChannelOffset((Double) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case SCALE:
                channel.setChannelScale((Double) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof Channel) {
            Channel channel = (Channel) evt.getSource();
            int row = channels.indexOf(channel);
            int column = this.findColumn(Columns.NUMBER.getColumnName());
            switch (evt.getPropertyName()) {
                case "PropColor":
                    column = this.findColumn(Columns.COLOR.getColumnName());
                    break;
                case "PropMinimum":
                    column = this.findColumn(Columns.MINIMUM.getColumnName());
                    break;
                case "PropMaximum":
                    column = this.findColumn(Columns.MAXIMUM.getColumnName());
                    break;
            }
            this.fireTableCellUpdated(row, column);
        }
    }

}
