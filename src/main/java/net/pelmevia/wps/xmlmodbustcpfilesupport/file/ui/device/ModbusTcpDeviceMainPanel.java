/*
 * Editor of a Modbus TCP device file: the device's name, its IP address, port, unit id and the
 * timeout of its requests. The numbers are spinners bounded to their ranges, so a value out of
 * range is not taken.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.device;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device.ModbusTcpDevice;

import org.openide.util.NbBundle;

public class ModbusTcpDeviceMainPanel extends JPanel {

    private final JTextField name = new JTextField(20);
    private final JTextField ipAddress = new JTextField(15);
    private final JSpinner port = new JSpinner(new SpinnerNumberModel(502, 1, 65535, 1));
    private final JSpinner unitId = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
    private final JSpinner timeout = new JSpinner(new SpinnerNumberModel(1000, 1, 60000, 100));

    public ModbusTcpDeviceMainPanel() {
        setLayout(new GridLayout(5, 2, 8, 4));
        row("name", name);
        row("ipAddress", ipAddress);
        row("port", port);
        row("unitId", unitId);
        row("timeout", timeout);
    }

    private void row(String key, JComponent field) {
        add(new JLabel(NbBundle.getMessage(ModbusTcpDeviceMainPanel.class, "ModbusTcpDeviceMainPanel." + key)));
        add(field);
    }

    /**
     * Shows the device of a file; values the file leaves out keep the panel's defaults.
     */
    public void load(ModbusTcpDevice device) {
        name.setText(device.getName() == null ? "" : device.getName());
        ipAddress.setText(device.getIpAddress() == null ? "" : device.getIpAddress());
        if (device.getPort() != null) {
            port.setValue(device.getPort());
        }
        if (device.getUnitId() != null) {
            unitId.setValue(device.getUnitId());
        }
        if (device.getTimeout() != null) {
            timeout.setValue(device.getTimeout());
        }
    }

    public void store(ModbusTcpDevice device) {
        device.setName(name.getText());
        device.setIpAddress(ipAddress.getText());
        device.setPort((Integer) port.getValue());
        device.setUnitId((Integer) unitId.getValue());
        device.setTimeout((Integer) timeout.getValue());
    }
}
