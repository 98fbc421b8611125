/*
 * The part of the profile editor for another profile, known by its name.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.profile;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

public class ModbusTcpProfileTypeOther extends JPanel {

    private final JTextField profileName = new JTextField(20);

    public ModbusTcpProfileTypeOther() {
        setLayout(new BorderLayout(8, 0));
        add(new JLabel(NbBundle.getMessage(ModbusTcpProfileTypeOther.class, "ModbusTcpProfileTypeOther.profileName")), BorderLayout.WEST);
        add(profileName, BorderLayout.CENTER);
    }

    public String getProfileName() {
        return profileName.getText();
    }

    public void setProfileName(String name) {
        // A null name shows as empty text, so getProfileName then returns an empty string rather
        // than null.
        profileName.setText(name == null ? "" : name);
    }

    /**
     * The text field is switched along with the panel, because a JPanel's enabled state does not
     * reach its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        profileName.setEnabled(enabled);
    }
}
