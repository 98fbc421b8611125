/*
 * The part of the profile editor for the profile of a catalogue device: the Modbus TCP slave
 * devices and, for the chosen one, its firmware versions.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.profile;

import java.awt.GridLayout;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public class ModbusTcpProfileTypeDevice extends JPanel {

    private final JComboBox<String> device = new JComboBox<>();
    private final JComboBox<String> firmware = new JComboBox<>();
    /**
     * A TreeMap keeps the device names in sorted order, so the combo lists them alphabetically.
     */
    private Map<String, List<String>> deviceMap = new TreeMap<>();

    public ModbusTcpProfileTypeDevice() {
        setLayout(new GridLayout(2, 2, 8, 4));
        add(new JLabel(NbBundle.getMessage(ModbusTcpProfileTypeDevice.class, "ModbusTcpProfileTypeDevice.device")));
        add(device);
        add(new JLabel(NbBundle.getMessage(ModbusTcpProfileTypeDevice.class, "ModbusTcpProfileTypeDevice.firmware")));
        add(firmware);
        // Each change of the device selection refills the firmware combo with that device's
        // versions.
        device.addActionListener(e -> updateFirmwares());
    }

    /**
     * The devices offered, each with its firmware versions.
     */
    public void setDeviceMap(Map<String, List<String>> deviceMap) {
        // The caller's map is copied into a new TreeMap, so later additions to or removals from
        // its keys do not reach the combo.
        this.deviceMap = new TreeMap<>(deviceMap);
        device.removeAllItems();
        this.deviceMap.keySet().forEach(device::addItem);
    }

    /**
     * The firmware list is emptied first; a null device, as with an empty combo, leaves it empty,
     * and a name missing from the map gives no versions.
     */
    private void updateFirmwares() {
        firmware.removeAllItems();
        if (getSelectedDevice() != null) {
            deviceMap.getOrDefault(getSelectedDevice(), List.of()).forEach(firmware::addItem);
        }
    }

    public String getSelectedDevice() {
        return (String) device.getSelectedItem();
    }

    /**
     * Selecting a device refills the firmware list, so setSelectedFirmware has to come after this
     * call.
     */
    public void setSelectedDevice(String selected) {
        device.setSelectedItem(selected);
    }

    public String getSelectedFirmware() {
        return (String) firmware.getSelectedItem();
    }

    public void setSelectedFirmware(String selected) {
        firmware.setSelectedItem(selected);
    }

    /**
     * A JPanel does not pass setEnabled on to its children, so the two combos are switched here
     * too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        device.setEnabled(enabled);
        firmware.setEnabled(enabled);
    }
}
