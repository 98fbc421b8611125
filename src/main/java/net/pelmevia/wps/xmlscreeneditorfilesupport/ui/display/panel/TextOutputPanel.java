/*
 * Settings of a text output: its STRING variable, refresh time in milliseconds and blinking.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class TextOutputPanel extends FormPanel {

    /**
     * The refresh time is kept as text and not checked here; blinking is a plain check box
     * announced as PropBlink.
     */
    private final JTextField update;
    private final JCheckBox blink;

    public TextOutputPanel() {
        super("LBL_TextOutput");
        addVariableRow();
        update = addRow("LBL_Update", textField("PropUpdate"));
        blink = addRow("LBL_Blink", checkBox("PropBlink"));
    }

    public String getUpdate() {
        return update.getText();
    }

    /**
     * Sets the text as given, without checking that it is a number.
     */
    public void setUpdate(String value) {
        update.setText(value);
    }

    public boolean isBlink() {
        return blink.isSelected();
    }

    public void setBlink(boolean value) {
        blink.setSelected(value);
    }
}
