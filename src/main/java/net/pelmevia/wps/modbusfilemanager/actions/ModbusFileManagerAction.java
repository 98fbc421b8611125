/*
 * Opens the Modbus file manager window and brings it to the front whenever the listener receives
 * an action event.
 */
package net.pelmevia.wps.modbusfilemanager.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.modbusfilemanager.view.ModbusFileManagerTopComponent;
import net.pelmevia.wps.wpscommunicationsupport.ModbusFileManagerProvider;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Online", id = "net.pelmevia.wps.modbusfilemanager.actions.ModbusFileManagerAction")
@ActionRegistration(displayName = "#CTL_ModbusFileManagerAction")
@ActionReference(path = "Menu/Online", position = 1700, separatorBefore = 1600)
public final class ModbusFileManagerAction implements ActionListener {

	private final ModbusFileManagerProvider provider;

	public ModbusFileManagerAction(ModbusFileManagerProvider provider) {
		this.provider = provider;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ModbusFileManagerTopComponent winSignalAdjust = ModbusFileManagerTopComponent.findInstance();
		winSignalAdjust.open();
		// Opening alone may leave an already-open window hidden behind others, so it is also made
		// the visible tab.
		winSignalAdjust.requestVisible();
	}
}
