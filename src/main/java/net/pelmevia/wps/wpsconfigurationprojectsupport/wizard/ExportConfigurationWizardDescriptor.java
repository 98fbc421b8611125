/*
 * The base of the wizards that export a configuration into a backup archive: a descriptor that
 * seeds its own properties (source, destination, file type, password) and lists its panels.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "# {0} - extension",
    "BackupFileDescription=Backup files (*.{0})",
    "ExportConfigurationWizardAction.name=Export Data"
})
public abstract class ExportConfigurationWizardDescriptor extends WizardDescriptor {

    public abstract void setDefaultProperties();

    public abstract List<WizardDescriptor.Panel<WizardDescriptor>> getPanels();
}
