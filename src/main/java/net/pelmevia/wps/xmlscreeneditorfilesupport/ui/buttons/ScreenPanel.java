/*
 * The number of the screen that a function key of type SCREEN shows.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

public class ScreenPanel extends JPanel {

    /**
     * The range 0 to 9999 is the same as the number spinner of the screen options dialog, and 0 is
     * where it starts.
     */
    private final JSpinner number = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));

    public ScreenPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(NbBundle.getMessage(ScreenPanel.class, "LBL_ScreenNumber")));
        add(number);
        // The old value is null, so each change of the spinner's value is passed on to listeners.
        // setScreenNumber with the value already shown changes nothing and fires nothing.
        number.addChangeListener(e -> firePropertyChange("PropScreenNumber", null, number.getValue()));
    }

    public int getScreenNumber() {
        // The number model holds Integers, so the cast holds.
        return (Integer) number.getValue();
    }

    public void setScreenNumber(int screenNumber) {
        number.setValue(screenNumber);
    }
}
