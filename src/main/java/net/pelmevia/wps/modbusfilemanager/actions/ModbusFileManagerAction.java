/*
 * Opens the Modbus file manager window and brings it to the front whenever the listener receives
 * an action event.
 */
package net.pelmevia.wps.modbusfilemanager.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.modbusfilemanager.view.ModbusFileManagerTopComponent;
import net.pelmevia.wps.wpscommunicationsupport.ModbusFileManagerProvider;

import org.openide.windows.WindowManager;

public final class ModbusFileManagerAction implements ActionListener {

	private final ModbusFileManagerProvider provider;

	public ModbusFileManagerAction(ModbusFileManagerProvider provider) {
		this.provider = provider;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Expects the window manager to hold a window registered under this ID whose class is
		// ModbusFileManagerTopComponent.
		ModbusFileManagerTopComponent winSignalAdjust = (ModbusFileManagerTopComponent) WindowManager.getDefault().findTopComponent("ModbusFileManagerTopComponent");
		winSignalAdjust.open();
		// Opening alone may leave an already-open window hidden behind others, so it is also made
		// the visible tab.
		winSignalAdjust.requestVisible();
	}
}
