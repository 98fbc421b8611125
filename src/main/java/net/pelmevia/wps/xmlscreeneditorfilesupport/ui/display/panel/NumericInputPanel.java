/*
 * Settings of a numeric input: its variable, the range the operator may enter, the decimal digits
 * and leading zeros, with the range as the display will show it.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NumericInputPanel extends FormPanel {

    /**
     * Minimum and maximum are kept as typed text; nothing here parses or checks them, so any text,
     * empty included, comes back from the getters.
     */
    private final JTextField minimum;
    private final JTextField maximum;
    private final JTextField decimalDigits;
    private final JCheckBox leadingZeros;
    private final JLabel range;

    public NumericInputPanel() {
        super("LBL_NumericInput");
        addVariableRow();
        minimum = addRow("LBL_Minimum", textField("PropMinimum"));
        maximum = addRow("LBL_Maximum", textField("PropMaximum"));
        decimalDigits = addRow("LBL_DecimalDigits", textField("PropDecimalDigits"));
        // Announced under PropLeadingZeros, the same name the numeric output settings use.
        leadingZeros = addRow("LBL_LeadingZeros", checkBox("PropLeadingZeros"));
        // An output only: setRange fills it, and unlike the rows above it is given no property
        // name.
        range = addRow("LBL_Range", new JLabel());
    }

    public String getMinimum() {
        return minimum.getText();
    }

    public void setMinimum(String value) {
        minimum.setText(value);
    }

    public String getMaximum() {
        return maximum.getText();
    }

    public void setMaximum(String value) {
        maximum.setText(value);
    }

    public String getDecimalDigits() {
        return decimalDigits.getText();
    }

    public void setDecimalDigits(String value) {
        decimalDigits.setText(value);
    }

    public boolean isLeadingZeros() {
        return leadingZeros.isSelected();
    }

    public void setLeadingZeros(boolean value) {
        leadingZeros.setSelected(value);
    }

    /**
     * The caller supplies the shown text; editing minimum, maximum or decimal digits does not
     * refresh it here.
     */
    public void setRange(String text) {
        range.setText(text);
    }
}
