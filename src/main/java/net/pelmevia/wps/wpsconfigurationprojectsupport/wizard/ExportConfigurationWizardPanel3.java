/*
 * Holds the last step of the export wizard, where the user picks the destination folder, the
 * output file name and an optional password. readSettings copies the wizard properties into a
 * lazily created ExportConfigurationVisualPanel3. storeSettings writes the user's edits back. The
 * panel listens to its visual component, and only name and password-length events re-run
 * validation. Validation sets the wizard error message and notifies change listeners only when the
 * valid or invalid state actually flips.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ExportConfigurationWizardPanel3 implements WizardDescriptor.Panel<WizardDescriptor>,
        PropertyChangeListener {

    /**
     * The visual component that displays this panel. If you need to access the
     * component from this class, just use getComponent().
     */
    private ExportConfigurationVisualPanel3 component;
    private WizardDescriptor model;

    private final ChangeSupport support = new ChangeSupport(this);

    /**
     * Starts as valid and is recomputed only by propertyChange, so a value changed in readSettings
     * is not checked until the component fires a matching event.
     */
    private boolean isValid = true;

    // Get the visual component for the panel. In this template, the component
    // is kept separate. This can be more efficient: if the wizard is created
    // but never displayed, or not all panels are displayed, it is better to
    // create only those which really need to be visible.
    @Override
    public ExportConfigurationVisualPanel3 getComponent() {
        if (component == null) {
            component = new ExportConfigurationVisualPanel3();
            component.addPropertyChangeListener(this);

        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Depends on readSettings having already stored model; a null message clears the error line.
     */
    private void setMessage(String message) {
        model.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
    }

    @Override
    public final void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

    /**
     * Listeners are told only on a real transition (true to false or false to true), so repeated
     * edits that leave the state unchanged do not make the wizard re-query isValid.
     */
    protected final void fireChangeEvent(boolean oldState, boolean newState) {
        if (oldState != newState) {
            support.fireChange();
        }
    }

    @Override
    public void readSettings(WizardDescriptor model) {
        // use wiz.getProperty to retrieve previous panel state
        this.model = model;
        
        getComponent().setDestinationPath((String) model.getProperty("DestinationPathName"));
        getComponent().setFileType((String) model.getProperty("TypeName"));
        // The configuration name from the wizard seeds the file name field; the edited value goes
        // back under a different key, "FileName", in storeSettings.
        getComponent().setFileName((String) model.getProperty("ConfigurationName"));
        getComponent().setPasswordSelected(Boolean.valueOf((String) model.getProperty("PasswordSelected")));
        getComponent().setPassword(((String) model.getProperty("Password")).toCharArray());
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
        model.putProperty("FileName", getComponent().getFileName());
        model.putProperty("DestinationPathName", getComponent().getDestinationPath());
        // Booleans are stored as strings, matching how readSettings and the action parse
        // "PasswordSelected" with Boolean.valueOf.
        model.putProperty("PasswordSelected", Boolean.valueOf(getComponent().isPasswordSelected()).toString());
        model.putProperty("Password", String.valueOf((getComponent().getPassword())));
        model.putProperty("OpenDestinationFolderAfterFinished", String.valueOf(getComponent().isAutoOpenFolder()));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean oldState = isValid;
        // Any other property from the component leaves isValid unchanged, and fireChangeEvent then
        // fires nothing because both states are equal.
        if (evt.getPropertyName().equals("PropConfigurationName")
                || evt.getPropertyName().equals("PropPasswordLength")) {
            isValid = checkValidity();
        }
        fireChangeEvent(oldState, isValid);
    }

    private boolean checkValidity() {
        boolean valid = true;

        if (getComponent().getFileName().isEmpty()) {
            valid = false;
            setMessage(NbBundle.getMessage(this.getClass(), "ConfigurationVisualPanel.message1"));
        } else if (getComponent().isPasswordSelected() && getComponent().getPassword().length > 15) {
            valid = false;
            setMessage(NbBundle.getMessage(this.getClass(), "ConfigurationVisualPanel.message4"));
        } else {
            setMessage(null);
        }
        
        return valid;
    }
    
}
