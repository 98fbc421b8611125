/*
 * The parameter file of a resource as other parts of the program use it (export of a
 * configuration's data, SAP files): its editor component, its values and a read of all of them
 * from the device.
 */
package net.pelmevia.wps.xmlparametersapi;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;

public interface UserParameterProvider {

    JComponent getComponent();

    /** Builds the parameter tree and table from the definitions and the file's values. */
    void load();

    /** Copies the table's state back into {@link #getUserParameters()}. */
    void store();

    /** Reads every parameter of the table from the device into the user values. */
    void readAllParameters();

    UserParameters getUserParameters();
}
