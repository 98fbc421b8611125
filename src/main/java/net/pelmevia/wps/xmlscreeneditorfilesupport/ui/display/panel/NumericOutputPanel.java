/*
 * Settings of a numeric output: its variable, decimal digits, refresh time in milliseconds,
 * blinking and leading zeros.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class NumericOutputPanel extends FormPanel {

    /**
     * Decimal digits and refresh time are held as typed text, not numbers; parsing and checking
     * are left to the caller.
     */
    private final JTextField decimalDigits;
    private final JTextField update;
    private final JCheckBox blink;
    private final JCheckBox leadingZeros;

    public NumericOutputPanel() {
        super("LBL_NumericOutput");
        addVariableRow();
        decimalDigits = addRow("LBL_DecimalDigits", textField("PropDecimalDigits"));
        // The property names PropUpdate, PropBlink and PropLeadingZeros are shared with other
        // panels, so the name alone tells the setting but not the panel.
        update = addRow("LBL_Update", textField("PropUpdate"));
        blink = addRow("LBL_Blink", checkBox("PropBlink"));
        leadingZeros = addRow("LBL_LeadingZeros", checkBox("PropLeadingZeros"));
    }

    public String getDecimalDigits() {
        return decimalDigits.getText();
    }

    public void setDecimalDigits(String value) {
        decimalDigits.setText(value);
    }

    /**
     * Returns the field's text unchanged, empty if nothing was typed.
     */
    public String getUpdate() {
        return update.getText();
    }

    public void setUpdate(String value) {
        update.setText(value);
    }

    public boolean isBlink() {
        return blink.isSelected();
    }

    public void setBlink(boolean value) {
        blink.setSelected(value);
    }

    public boolean isLeadingZeros() {
        return leadingZeros.isSelected();
    }

    public void setLeadingZeros(boolean value) {
        leadingZeros.setSelected(value);
    }
}
