/*
 * Settings of a text input: its STRING variable.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

public class TextInputPanel extends FormPanel {

    public TextInputPanel() {
        super("LBL_TextInput");
        addVariableRow();
    }
}
