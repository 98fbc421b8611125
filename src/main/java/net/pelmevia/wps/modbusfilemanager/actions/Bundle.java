/*
 * Supplies the localized label text for the action, read through NbBundle.
 */
package net.pelmevia.wps.modbusfilemanager.actions;

import org.openide.util.NbBundle;

class Bundle {
	static String CTL_ModbusFileManagerAction() {
		return NbBundle.getMessage(Bundle.class,
				"CTL_ModbusFileManagerAction");
	}

	private Bundle() {
	}
}
