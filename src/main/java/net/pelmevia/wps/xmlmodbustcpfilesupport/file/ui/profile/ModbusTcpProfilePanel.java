/*
 * Editor of a Modbus TCP profile: either the profile of a device of the catalogue (device and
 * firmware version of a Modbus TCP slave) or another profile known by its name. The radio button
 * of the type enables its part.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.profile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class ModbusTcpProfilePanel extends JPanel {

    /**
     * The type of a profile, kept by its name in the profile file.
     */
    public enum PROFILE_TYPE {
        WEG, OTHER
    }

    private final JRadioButton deviceType = new JRadioButton();
    private final JRadioButton otherType = new JRadioButton();
    private final ModbusTcpProfileTypeDevice typeDevice = new ModbusTcpProfileTypeDevice();
    private final ModbusTcpProfileTypeOther typeOther = new ModbusTcpProfileTypeOther();

    public ModbusTcpProfilePanel() {
        Mnemonics.setLocalizedText(deviceType, NbBundle.getMessage(ModbusTcpProfilePanel.class, "ModbusTcpProfilePanel.deviceType"));
        Mnemonics.setLocalizedText(otherType, NbBundle.getMessage(ModbusTcpProfilePanel.class, "ModbusTcpProfilePanel.otherType"));
        ButtonGroup group = new ButtonGroup();
        group.add(deviceType);
        group.add(otherType);
        deviceType.addItemListener(e -> updateEnabled());
        otherType.addItemListener(e -> updateEnabled());
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(4, 8, 4, 8);
        add(deviceType, c);
        add(typeDevice, c);
        add(otherType, c);
        add(typeOther, c);
        setType(PROFILE_TYPE.WEG);
    }

    private void updateEnabled() {
        typeDevice.setEnabled(deviceType.isSelected());
        typeOther.setEnabled(otherType.isSelected());
    }

    public PROFILE_TYPE getType() {
        return otherType.isSelected() ? PROFILE_TYPE.OTHER : PROFILE_TYPE.WEG;
    }

    public void setType(PROFILE_TYPE type) {
        (type == PROFILE_TYPE.OTHER ? otherType : deviceType).setSelected(true);
        updateEnabled();
    }

    public ModbusTcpProfileTypeDevice getModbusTcpProfileTypeWeg() {
        return typeDevice;
    }

    public ModbusTcpProfileTypeOther getModbusTcpProfileTypeOther() {
        return typeOther;
    }
}
