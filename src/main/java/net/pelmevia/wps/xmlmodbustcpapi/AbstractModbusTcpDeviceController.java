/*
 * Contract for a Swing editor of one ModbusTcpDevice, covering its component, a validity check,
 * and load, store and save steps.
 */
package net.pelmevia.wps.xmlmodbustcpapi;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device.ModbusTcpDevice;

public interface AbstractModbusTcpDeviceController {

    JComponent getComponent();

    boolean isValid();

    void load();

    void store();

    void save();

    ModbusTcpDevice getModbusTcpDevice();
}
