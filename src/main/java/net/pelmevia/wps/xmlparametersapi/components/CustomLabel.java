/*
 * A text of a device dialog, named by its id.
 */
package net.pelmevia.wps.xmlparametersapi.components;

import javax.swing.JLabel;

public class CustomLabel extends JLabel {

    public CustomLabel(String id, String text) {
        super(text);
        setName(id);
    }
}
