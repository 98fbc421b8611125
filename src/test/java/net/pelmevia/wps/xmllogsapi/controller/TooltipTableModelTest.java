package net.pelmevia.wps.xmllogsapi.controller;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The tooltips of the log table follow its rows: removed with their row, dropped when the table is
 * emptied, and absent for rows that have none or do not exist.
 */
public class TooltipTableModelTest {

    @Test
    public void tooltipsFollowTheirRows() {
        TooltipTableModel model = new TooltipTableModel(new Object[]{"Code", "Description"}, 0);
        model.addRow(new Object[]{"F1", "no tooltip"});
        model.addRowTooltip(new Object[]{"F2", "Overcurrent"}, "Check the motor cables");
        model.addRowTooltip(new Object[]{"A3", "Overload"}, "Reduce the load");
        assertNull(model.getRowTooltip(0));
        assertEquals("Check the motor cables", model.getRowTooltip(1));

        model.removeRow(1);
        assertEquals("Reduce the load", model.getRowTooltip(1));
        assertNull(model.getRowTooltip(2));
        assertNull(model.getRowTooltip(-1));

        // the log window empties the table through its data vector
        model.getDataVector().clear();
        model.addRowTooltip(new Object[]{"F4", "Undervoltage"}, "Check the supply");
        model.addRow(new Object[]{"F5", "no tooltip"});
        assertEquals("Check the supply", model.getRowTooltip(0));
        assertNull(model.getRowTooltip(1));
    }
}
