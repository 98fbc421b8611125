/*
 * The dialog part that shows and edits the device number of a connected controller: loaded with
 * the number read from the device, valid while the field holds a number from 0 up, stored as the
 * number to write back. Each edit is passed on to the change listeners. Also holds the texts of
 * this package's connection classes.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc300;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

/**
 * The annotation processor turns each key into a method of the generated Bundle class, with dots
 * replaced by underscores, as in Bundle.DeviceNumberPanel_label(). The "# {0}" line documents the
 * parameter of the key that follows it.
 */
@NbBundle.Messages({
    "DeviceNumberPanel.title=Device Number",
    "DeviceNumberPanel.label=Device number:",
    "DowloadAllAction.nd.message=The resource is not built, or its build differs from the files. Build it now?",
    "ProgramControl_PLC300_140.onlineCommand.backup.resource=Backup of the resource to the memory card",
    "ProgramControl_PLC300_140.onlineCommand.restore.resource=Restore of the resource from the memory card",
    "ProgramControl_PLC300_140.onlineCommand.backup.setup=Backup of the setup to the memory card",
    "ProgramControl_PLC300_140.onlineCommand.restore.setup=Restore of the setup from the memory card",
    "ProgramControl_PLC300_140.onlineCommand.backup.firmware=Backup of the firmware to the memory card",
    "ProgramControl_PLC300_140.onlineCommand.restore.firmware=Restore of the firmware from the memory card",
    "ProgramControl_PLC300_140.dialogDescriptor.passwordTitle=Memory Card Password",
    "ProgramControl_PLC300_140.status=finished.",
    "ProgramControl_PLC300_140.dialogDescriptor.error1=The device does not answer.",
    "ProgramControl_PLC300_140.dialogDescriptor.error2=The password of the memory card is wrong.",
    "ProgramControl_PLC300_140.dialogDescriptor.error3=The device could not do the operation: check its memory card.",
    "# {0} - operation",
    "ProgramControl_PLC300_140.restore.firmware.status={0} started: the device restarts with the restored firmware.",
    "ProgramControl_PLC300_140.dialogDescriptor.information=The device number was written."
})
public class DeviceNumberController {

    // Created eagerly, so load, isValid and store work even before getComponent has built the
    // panel.
    private final JTextField number = new JTextField(10);
    // Events fired through this carry the controller as their source.
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private JPanel component;

    // Builds the panel on the first call only, so the label and the document listener are added
    // once and later calls return the same panel.
    public JPanel getComponent() {
        if (component == null) {
            component = new JPanel(new FlowLayout(FlowLayout.LEADING));
            component.add(new JLabel(Bundle.DeviceNumberPanel_label()));
            component.add(number);
            // Every insert, removal or attribute change fires a change, so listeners can re-check
            // isValid after each keystroke. Because setText removes and then inserts, a load after
            // the panel exists fires twice.
            number.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    changeSupport.fireChange();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changeSupport.fireChange();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    changeSupport.fireChange();
                }
            });
        }
        return component;
    }

    public void load(int deviceNumber) {
        number.setText(String.valueOf(deviceNumber));
    }

    // The text is trimmed before parsing: " 12 " is valid, while "-1", "" and "abc" are not. A
    // number past the int range throws, so it is invalid too.
    public boolean isValid() {
        try {
            return Integer.parseInt(number.getText().trim()) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    // Parses the same trimmed text but without the range check, so it should only be called after
    // isValid returns true. Otherwise a non-number throws NumberFormatException and "-1" is
    // returned as -1.
    public int store() {
        return Integer.parseInt(number.getText().trim());
    }

    // Listeners are told of edits made after getComponent has attached the document listener.
    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }
}
