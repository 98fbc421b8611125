/*
 * Settings of a bargraph: its variable and the values of the empty and the full bar.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import javax.swing.JTextField;

public class BargraphPanel extends FormPanel {

    private final JTextField minimum;
    private final JTextField maximum;

    public BargraphPanel() {
        super("LBL_Bargraph");
        addVariableRow();
        minimum = addRow("LBL_Minimum", textField("PropMinimum"));
        maximum = addRow("LBL_Maximum", textField("PropMaximum"));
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
}
