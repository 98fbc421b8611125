/*
 * Configures the data export wizard. It seeds the shared property keys used by the panels: source
 * path, configuration name, destination, file type and password defaults. It then installs four
 * panels that all read and write this same descriptor. The panel list and its step labels are
 * built once and reused.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class ExportDataWizardDescriptor extends ExportConfigurationWizardDescriptor {
    
    public static final String LOG = "logEvent"; //NOI18N
    public static final String READ_PARAMETERS = "readParameters"; //NOI18N
    public static final String SELECTED_RESOURCE = "SelectedResource"; //NOI18N
    private List<WizardDescriptor.Panel<WizardDescriptor>> panels;

    @Override
    public void setDefaultProperties() {
        String pathName = ""; //NOI18N
        String configurationName = ""; //NOI18N
        // Prefers the project in the current selection and falls back to the main open project.
        // With neither, both names stay empty.
        Project p = Utilities.actionsGlobalContext().lookup(Project.class);
        
        if (p == null) {
            p = OpenProjects.getDefault().getMainProject();
        }
        
        if (p != null) {
            ProjectInformation information = ProjectUtils.getInformation(p);
            configurationName = information.getName();
            // The source path is the folder that contains the project directory, so the action
            // later joins it with the project name.
            pathName = p.getProjectDirectory().getParent().getPath();
        }

        putProperty("ConfigurationName", configurationName);
        putProperty("SourcePathName", pathName);
        // Uses the last export destination saved by ExportDataWizardAction, or the source path on
        // first use.
        String destinationPath = NbPreferences.forModule(ExportDataWizardDescriptor.class).get("ExportConfigurationDestinationPath", pathName);
        putProperty("DestinationPathName", destinationPath);
        putProperty("TypeName", Bundle.BackupFileDescription("bkp"));                                    //NOI18N                       
        putProperty("PasswordSelected", Boolean.FALSE.toString());
        putProperty("ShowPassword", Boolean.FALSE.toString());
        putProperty("Password", ""); //NOI18N

        setTitleFormat(new MessageFormat("{0}")); //NOI18N
        setTitle(Bundle.ExportConfigurationWizardAction_name());        
        // Passes this descriptor as the settings object, so every panel's readSettings and
        // storeSettings works on these properties.
        setPanelsAndSettings(new WizardDescriptor.ArrayIterator<>(getPanels()), this);
        
    }

    @Override
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
        // Built on first call only; later calls return the same panel instances.
        if (panels == null) {
            panels = new ArrayList<>();
            panels.add(new ExportDataWizardPanel1());
            panels.add(new ExportDataWizardPanel2());
            panels.add(new ExportConfigurationWizardPanel2());
            panels.add(new ExportConfigurationWizardPanel3());

            String[] steps = new String[panels.size()];
            for (int i = 0; i < panels.size(); i++) {
                // Calling getComponent here creates every panel's visual component as soon as the
                // list is built.
                Component c = panels.get(i).getComponent();
                // Default step name to component name of panel. Mainly useful
                // for getting the name of the target chooser to appear in the
                // list of steps.
                
                steps[i] = c.getName();
                                
                if (c instanceof JComponent) { // assume Swing components
                    // The same steps array is given to every component, so entries filled in later
                    // iterations still show in earlier panels. The index marks each panel's own
                    // step.
                    JComponent jc = (JComponent) c;
                    // Sets step number of a component
                    jc.putClientProperty("WizardPanel_contentSelectedIndex", i); //NOI18N
                    // Sets steps names for a panel
                    jc.putClientProperty("WizardPanel_contentData", steps); //NOI18N
                    // Turn on subtitle creation on each step
                    jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE); //NOI18N
                    // Show steps on the left side with the image on the background
                    jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE); //NOI18N
                    // Turn on numbering of all steps
                    jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE); //NOI18N
                }
            }
        }
        
        return panels;
    }

}
