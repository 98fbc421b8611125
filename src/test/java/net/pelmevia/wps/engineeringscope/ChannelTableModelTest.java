/*
 * Runs the channel-table model together with the scope panel's number editor on devices built from
 * the PLC300 2.10 scope-variable catalogue. Each Device gets a slice of that catalogue as its
 * enabled channels, and those channels are added to a fresh ChannelTableModel. The first test
 * writes editor values into a limit cell. The second listens to the model's change events while a
 * second device's channels are added.
 */
package net.pelmevia.wps.engineeringscope;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Limits typed in the channel table: text that is no number leaves the channel's limit as it was.
 * The channels of a further device are announced as the rows appended after the existing ones.
 */
public class ChannelTableModelTest {

    @Test
    public void aLimitThatIsNoNumberIsRefused() throws Exception {
        // One catalogue variable gives one channel, so the table has a single row, row 0.
        Device device = new Device(1, "PLC300", "2.10", "127.0.0.1", DevicePanel.STANDARD_PORT, 4, new ArrayList<>(),
                ScopeSaveRestore.getDeviceScopeVariableList("PLC300", "2.10").getScopeVariable().subList(0, 1));
        ChannelTableModel model = new ChannelTableModel();
        model.addChannels(device.getEnabledChannels());
        // DoubleEditor is an inner class of ScopePanel, so a panel bound to this model has to
        // exist before the editor can be made.
        ScopePanel.DoubleEditor editor = new ScopePanel(new ScopeChartPanel(), model, 2).new DoubleEditor();
        int maximum = ChannelTableModel.Columns.MAXIMUM.ordinal();

        ((JTextField) editor.getComponent()).setText("12,5");
        // The comma form "12,5" is accepted as 12.5.
        model.setValueAt(editor.getCellEditorValue(), 0, maximum);
        ((JTextField) editor.getComponent()).setText("12,5x");
        model.setValueAt(editor.getCellEditorValue(), 0, maximum);
        // "12,5x" does not overwrite the limit, so the channel still holds the 12.5 from the first
        // edit.
        assertEquals(12.5, device.getEnabledChannels().get(0).getChannelMaximum(), 0);
    }

    @Test
    public void aSecondDevicesChannelsAreInsertedAfterTheFirst() throws Exception {
        // Two catalogue variables give each device two channels.
        List<ScopeVariable> variables = ScopeSaveRestore.getDeviceScopeVariableList("PLC300", "2.10").getScopeVariable().subList(0, 2);
        ChannelTableModel model = new ChannelTableModel();
        model.addChannels(new Device(1, "PLC300", "2.10", "127.0.0.1", DevicePanel.STANDARD_PORT, 4, new ArrayList<>(), variables).getEnabledChannels());
        List<Integer> inserted = new ArrayList<>();
        // The listener is added after the first device, so it records only the second insertion,
        // as its first and last row.
        model.addTableModelListener(e -> inserted.addAll(List.of(e.getFirstRow(), e.getLastRow())));
        model.addChannels(new Device(2, "PLC300", "2.10", "127.0.0.2", DevicePanel.STANDARD_PORT, 4, new ArrayList<>(), variables).getEnabledChannels());
        // The first device holds rows 0 and 1, so the second device's channels come in as rows 2
        // through 3.
        assertEquals(List.of(2, 3), inserted);
    }
}
