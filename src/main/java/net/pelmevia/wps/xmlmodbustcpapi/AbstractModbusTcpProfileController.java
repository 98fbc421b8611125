/*
 * The same contract as the device controller, but for editing a ModbusTcpProfiles document.
 */
package net.pelmevia.wps.xmlmodbustcpapi;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.profiles.ModbusTcpProfiles;

public interface AbstractModbusTcpProfileController {

    JComponent getComponent();

    boolean isValid();

    void load();

    void store();

    void save();

    ModbusTcpProfiles getModbusTcpProfiles();
}
