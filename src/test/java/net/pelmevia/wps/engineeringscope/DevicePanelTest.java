package net.pelmevia.wps.engineeringscope;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The device dialog's panel on a device to edit: the catalogue's scope variables of the device,
 * the address check that refuses a wrong address, and a device whose variables are all selected.
 */
public class DevicePanelTest {

    private static JTextField addressField(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                return (JTextField) c;
            }
            if (c instanceof Container && addressField((Container) c) != null) {
                return addressField((Container) c);
            }
        }
        return null;
    }

    @Test
    public void aWrongAddressIsRefused() throws Exception {
        List<ScopeVariable> variables = new ArrayList<>(ScopeSaveRestore.getDeviceScopeVariableList("CFW300", "4.20").getScopeVariable());
        assertEquals("Motor speed", variables.get(0).getVariableText().getText());
        assertEquals(Integer.valueOf(2), variables.get(0).getIndex());
        // every variable selected: the list of the others is empty
        Device device = new Device(1, "CFW300", "4.20", "127.0.0.1", DevicePanel.STANDARD_PORT, 4, new ArrayList<>(), variables.subList(0, 1));
        List<Boolean> valid = new ArrayList<>();
        List<Boolean> afterTyping = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            DevicePanel panel = new DevicePanel(4, device);
            panel.addPropertyChangeListener(DevicePanel.PROP_DEVICE_IS_VALID, e -> valid.add((Boolean) e.getNewValue()));
            JTextField address = addressField(panel);
            for (String text : new String[]{"10.0.0", "plc 1", "192.168.0.10", "plc1.local"}) {
                address.setText(text);
                afterTyping.add(valid.get(valid.size() - 1));
            }
        });
        assertEquals(List.of(false, false, true, true), afterTyping);
    }
}
