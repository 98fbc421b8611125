/*
 * Settings of a fixed text: the text (announced as PropText) and blinking.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class TextPanel extends FormPanel {

    /**
     * The panel title and this row share the key LBL_Text.
     */
    private final JTextField text;
    private final JCheckBox blink;

    public TextPanel() {
        super("LBL_Text");
        text = addRow("LBL_Text", textField("PropText"));
        blink = addRow("LBL_Blink", checkBox("PropBlink"));
    }

    /**
     * Returns the fixed text exactly as typed, empty text included; this panel has no variable
     * row.
     */
    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value);
    }

    public boolean isBlink() {
        return blink.isSelected();
    }

    public void setBlink(boolean value) {
        blink.setSelected(value);
    }
}
