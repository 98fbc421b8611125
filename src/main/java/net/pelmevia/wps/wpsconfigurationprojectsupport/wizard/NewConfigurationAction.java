/*
 * File > New Configuration: the wizard that creates a configuration with its first resource.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle;

/**
 * Registered under the File category with the id below; the menu and toolbar label comes from the
 * bundle key CTL_NewConfigurationAction, which is also the key used for the wizard title.
 */
@ActionID(category = "File", id = "net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.NewConfigurationAction")
@ActionRegistration(
        iconBase = "net/pelmevia/wps/wpsconfigurationprojectsupport/wizard/newconfiguration.png",
        displayName = "#CTL_NewConfigurationAction")
@ActionReferences({
    // Placed at position 10 both in the File menu and on the File toolbar.
    @ActionReference(path = "Menu/File", position = 10),
    @ActionReference(path = "Toolbars/File", position = 10)
})
public final class NewConfigurationAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes false where New Resource passes true; run shows the wizard modally and, only on
        // Finish, creates the result on a RequestProcessor thread, showing any IOException in an
        // error dialog.
        NewResourceAction.run(new ResourceWizardDescriptor(false), NbBundle.getMessage(NewConfigurationAction.class, "CTL_NewConfigurationAction"));
    }

}
