/*
 * The options of a screen: its number (fixed for the Home screen, and unique among the resource's
 * screens), the password level needed to show it and whether it logs the user off. store() writes
 * them into the screen's model; a number that another screen has is not taken.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.project.action;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.ScreenSupport;

import org.openide.util.NbBundle;

public class ScreenOptionsController {

    public static final int MAX_PASSWORD_LEVEL = 9;

    private final JSpinner number = new JSpinner(new SpinnerNumberModel(1, 0, 9999, 1));
    private final JSpinner passwordLevel = new JSpinner(new SpinnerNumberModel(0, 0, MAX_PASSWORD_LEVEL, 1));
    private final JCheckBox autoLogoff = new JCheckBox();
    private final JLabel message = new JLabel(" ");
    private JPanel component;
    private AbstractScreenController controller;
    private ScreenSupport screenSupport;

    public void load(AbstractScreenController controller, ScreenSupport screenSupport, boolean isHome) {
        this.controller = controller;
        this.screenSupport = screenSupport;
        Screen model = controller.getModel();
        number.setValue(model.getNumber());
        number.setEnabled(!isHome);
        passwordLevel.setValue(Math.min(model.getPasswordLevel(), MAX_PASSWORD_LEVEL));
        autoLogoff.setSelected(model.isAutoLogoff());
        number.addChangeListener(e -> checkNumber());
    }

    /**
     * @return the screen other than this one that has the chosen number, or null
     */
    private AbstractScreenController checkNumber() {
        AbstractScreenController other = screenSupport.findNumber((Integer) number.getValue(), controller);
        message.setText(other == null ? " " : NbBundle.getMessage(ScreenOptionsController.class, "MSG_NumberUsed", other.toString()));
        return other;
    }

    public JComponent getComponent() {
        if (component == null) {
            component = new JPanel(new GridBagLayout());
            addRow("LBL_Number", number, 0);
            addRow("LBL_PasswordLevel", passwordLevel, 1);
            addRow("LBL_AutoLogoff", autoLogoff, 2);
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 3;
            c.gridwidth = 2;
            c.insets = new Insets(4, 8, 4, 8);
            // room for the message, so the form keeps its layout when it shows
            message.setPreferredSize(new Dimension(320, message.getPreferredSize().height));
            component.add(message, c);
        }
        return component;
    }

    private void addRow(String key, JComponent field, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 8, 4, 8);
        c.anchor = GridBagConstraints.WEST;
        component.add(new JLabel(NbBundle.getMessage(ScreenOptionsController.class, key)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        component.add(field, c);
    }

    public void store() {
        Screen model = controller.getModel();
        if (checkNumber() == null) {
            model.setNumber((Integer) number.getValue());
        }
        model.setPasswordLevel((Integer) passwordLevel.getValue());
        model.setAutoLogoff(autoLogoff.isSelected());
    }
}
