/*
 * Wraps a table's default renderer and adjusts the component it returns. LOG_TYPE values get their
 * own icon, and Date values are shown as a medium locale date plus an HH:mm:ss time, both in UTC.
 * Every other value has its icon cleared.
 */
package net.pelmevia.wps.xmllogsfilesupport.ui;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;

public class IconRenderer implements TableCellRenderer {

    private TableCellRenderer delegate;
    /**
     * Holds the icon of the last LOG_TYPE value rendered and is overwritten on each such call.
     */
    private ImageIcon icon;
    
    public IconRenderer(TableCellRenderer defaultRenderer) {
        this.delegate = defaultRenderer;
        icon = null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The delegate may hand back the same component for many cells, so each branch below
        // resets the icon to keep one cell's icon from appearing in another.
        Component rendered = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (rendered instanceof JLabel && value instanceof AbstractLogController.LOG_TYPE) {
            icon = ((AbstractLogController.LOG_TYPE)value).getIcon();

            ((JLabel) rendered).setIcon(icon);
        } else if (value instanceof Date) {
            String data = "";
            int style = DateFormat.MEDIUM;
            DateFormat df = DateFormat.getDateInstance(style, Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            
            // Both formatters use UTC so the date and time parts agree; a Date at 13:04:09 UTC
            // shows "13:04:09" whatever the local zone.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            data = df.format(((Date)value).getTime()) + " " + sdf.format(((Date)value).getTime());
            ((JLabel) rendered).setText(data);
            ((JLabel) rendered).setIcon(null);
        } else {
            ((JLabel) rendered).setIcon(null);
        }
        return rendered;
    }
}
