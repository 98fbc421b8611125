/*
 * Runs the data export wizard. It builds the descriptor, shows its dialog, and after Finish reads
 * the chosen paths and file name from the wizard properties. It then zips the configuration folder
 * into a ".bkp" file. The chosen destination is saved in module preferences so the next run starts
 * there.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;

import org.openide.DialogDisplayer;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

@ActionID(category = "File", id = "net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.ExportDataWizardAction")
@ActionRegistration(displayName = "#ExportDataWizardMenu.name")
@ActionReference(path = "Menu/File", position = 2128)
public final class ExportDataWizardAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportDataWizardDescriptor wizardDescriptor = new ExportDataWizardDescriptor();

        wizardDescriptor.setDefaultProperties();

        try {
            Dialog dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
            dialog.setVisible(true);
            dialog.toFront();

            // getValue is read after setVisible returns; any other close option than Finish counts
            // as cancelled and nothing is written.
            boolean cancelled = wizardDescriptor.getValue() != WizardDescriptor.FINISH_OPTION;

            if (!cancelled) {
                String sourcePathName = (String) wizardDescriptor.getProperty("SourcePathName");
                String destinationPathName = (String) wizardDescriptor.getProperty("DestinationPathName");

                // Remembers the destination under the key that
                // ExportDataWizardDescriptor.setDefaultProperties reads as its default.
                NbPreferences.forModule(ExportDataWizardDescriptor.class).put("ExportConfigurationDestinationPath", destinationPathName);
                // Source "/work" with configuration "Plant" gives input "/work/Plant"; destination
                // "/exports" with file name "Plant1" gives "/exports/Plant1.bkp".
                String inputPath = sourcePathName + File.separator + (String) wizardDescriptor.getProperty("ConfigurationName");
                String outputPath = (String) wizardDescriptor.getProperty("DestinationPathName")
                        + File.separator
                        + (String) wizardDescriptor.getProperty("FileName")
                        + ".bkp";  //NOI18N                
                File[] folderFilter = (File[]) wizardDescriptor.getProperty("FolderFilter");
                boolean isPasswordSelected = Boolean.valueOf((String) wizardDescriptor.getProperty("PasswordSelected"));
                String password = isPasswordSelected
                        ? String.valueOf((String) wizardDescriptor.getProperty("Password"))
                        : null;
                
                ConfigurationUtil.zipPaths(inputPath, outputPath, folderFilter, password, true);

            }
        } catch (NullPointerException f) {
            // Any null met while reading properties or zipping ends here as a warning dialog, with
            // no stack trace.
            JOptionPane.showMessageDialog(null,
                    NbBundle.getMessage(ExportDataWizardAction.class, "ResourceVisualPanel1.Error7"),
                    NbBundle.getMessage(ExportDataWizardAction.class, "ExportDataWizardMenu.name"),
                    JOptionPane.WARNING_MESSAGE);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

}
