/*
 * Asks for a password, such as the SD card password of a controller. The caller shows the panel in
 * a dialog, fills in the password it remembers and reads back what was typed.
 */
package net.pelmevia.wps.wpsprojectapi.ui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class RequestPasswordPanel extends JPanel {

    private final JPasswordField passwordField = new JPasswordField(20);

    public RequestPasswordPanel() {
        super(new FlowLayout(FlowLayout.LEADING));
        JLabel label = new JLabel();
        Mnemonics.setLocalizedText(label, NbBundle.getMessage(RequestPasswordPanel.class, "RequestPasswordPanel.lblPassword.text"));
        label.setLabelFor(passwordField);
        add(label);
        add(passwordField);
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

}
