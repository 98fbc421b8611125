/*
 * Checks that a GridBagPanel carries a ParameterCombo's chosen value over to another panel through
 * serialize and deserialize. The first panel starts from definitions of parameter P0202 looked up
 * in the configuration file system. A combo built with factory value "0" is added and then set to
 * "2". The serialized state of the first panel is loaded into a second panel, and a new combo for
 * the same parameter, added afterwards, must show "2" and not its factory value.
 */
package net.pelmevia.wps.xmlparametersapi.components;

import net.pelmevia.wps.xmlparametersapi.ParametersDataUtils;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

import org.junit.Test;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * A device dialog's options keep the value chosen in a parameter combo and show it again in the
 * panel built the next time.
 */
public class GridBagPanelTest {

    @Test
    public void theValuesChosenAreShownAgain() {
        // The inner call loads the parameter definitions for the device's firmware folder; the
        // outer call picks P0202 from them.
        ParamParameter control = ParametersDataUtils.getParameters(
                ParametersDataUtils.getParameters(FileUtil.getConfigFile("Device/CFW300/Firmware/4.20/parameter")), "P0202");
        GridBagPanel first = new GridBagPanel(500, 250);
        first.setMaxWidth(2);
        ParameterCombo combo = new ParameterCombo("0", control);
        assertEquals("the factory setting", "0", combo.getParameterValue());
        first.addComponent(new java.awt.Component[]{new CustomLabel("lbl0", control.getParameterId()), combo});
        combo.setParameterValue("2");

        GridBagPanel second = new GridBagPanel();
        // Deserializing happens before the new combo is added, so the stored value is already
        // there when addComponent registers the combo.
        second.deserialize(first.serialize());
        ParameterCombo again = new ParameterCombo("0", control);
        second.addComponent(again);
        assertEquals("2", again.getParameterValue());
    }
}
