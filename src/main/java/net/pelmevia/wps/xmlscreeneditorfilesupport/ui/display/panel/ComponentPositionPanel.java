/*
 * Position (1-based column and row) and size (columns and rows) of a component on the display,
 * limited to the display's grid. Each change is announced as PropPosition.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;

/**
 * Edits where a component sits on the display and how many cells it covers, using four spinners
 * whose upper limits come from the display factory's column and row counts. Every spinner change,
 * whether typed or made through a setter, fires PropPosition carrying only that spinner's new
 * value, so a listener must read all four getters to get the whole position.
 */
public class ComponentPositionPanel extends FormPanel {

    public static final String PROP_POSITION = "PropPosition";

    private final JSpinner column;
    private final JSpinner row;
    private final JSpinner width;
    private final JSpinner height;

    public ComponentPositionPanel(Display display) {
        super("LBL_Position");
        int columns = display.getDisplayFactory().getColumns();
        int rows = display.getDisplayFactory().getRows();
        // Column and width share the same range of 1 to the column count, and row and height share
        // 1 to the row count; each spinner is bounded on its own, not by the sum of position and
        // size.
        column = addRow("LBL_Column", spinner(columns));
        row = addRow("LBL_Row", spinner(rows));
        width = addRow("LBL_Width", spinner(columns));
        height = addRow("LBL_Height", spinner(rows));
    }

    private JSpinner spinner(int maximum) {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, maximum, 1));
        // The null old value makes firePropertyChange deliver every event, even when the value
        // equals the one announced before.
        spinner.addChangeListener(e -> firePropertyChange(PROP_POSITION, null, spinner.getValue()));
        return spinner;
    }

    public int getComponentColumn() {
        // The cast holds because the model is built from Integer start, bounds and step, and the
        // int setters box to Integer.
        return (Integer) column.getValue();
    }

    public void setComponentColumn(int value) {
        column.setValue(value);
    }

    public int getComponentRow() {
        return (Integer) row.getValue();
    }

    public void setComponentRow(int value) {
        row.setValue(value);
    }

    public int getComponentWidth() {
        return (Integer) width.getValue();
    }

    public void setComponentWidth(int value) {
        width.setValue(value);
    }

    public int getComponentHeight() {
        return (Integer) height.getValue();
    }

    public void setComponentHeight(int value) {
        height.setValue(value);
    }

    public void setComponentWidthEnabled(boolean enabled) {
        width.setEnabled(enabled);
    }
}
