/*
 * Holds the first step of the data export wizard, where the user picks the resource to export. The
 * panel listens to its visual component, and each CHANGE event re-checks validity from the event's
 * new value and notifies the wizard. A step is valid only when that value is a resource file whose
 * default connection reports the same device as connected. readSettings roots the chooser at the
 * source configuration folder, and storeSettings publishes the chosen Resource under
 * SELECTED_RESOURCE.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ExportDataWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor>,PropertyChangeListener{
    
    private WizardDescriptor model;
    private ExportDataVisualPanel1 component;

    private final ChangeSupport support = new ChangeSupport(this);
    
    /**
     * Starts invalid, so Next stays disabled until a CHANGE event passes checkValidity.
     */
    private boolean isValid = false;
    
    public static final String CHANGE = "propchange";
    
    public ExportDataWizardPanel1() {

    }

    // Get the visual component for the panel. In this template, the component
    // is kept separate. This can be more efficient: if the wizard is created
    // but never displayed, or not all panels are displayed, it is better to
    // create only those which really need to be visible.
    @Override
    public ExportDataVisualPanel1 getComponent() {
        if (component == null) {
            component = new ExportDataVisualPanel1();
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

    @Override
    public final void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

    protected final void fireChangeEvent(boolean oldState, boolean newState, Object newValue) {
        if (oldState != newState) {
            // Validity is recomputed before listeners fire, so the wizard reads the new value when
            // it calls isValid.
            isValid = checkValidity(newValue);
            support.fireChange();
        }
    }

    private void setMessage(String message) {
        model.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean oldState = isValid;
        
        if (evt.getPropertyName().equals(CHANGE)) {
            // Passing !oldState makes the states always differ, so every CHANGE event re-checks
            // validity and fires a change, even when the result is the same.
            fireChangeEvent(oldState, !oldState, evt.getNewValue());
        }
        
    }

    private boolean checkValidity(Object newValue) {
        boolean valid = false;
        
        if (getComponent() != null) {
            if (getComponent().getSelectedResource() != null) {
                // Values that are not a FileObject, or files with no Resource, leave valid false
                // without touching the error message.
                if(newValue instanceof FileObject){
                    if(Resource.getDefault((FileObject)newValue) != null){
                        Resource resource = Resource.getDefault((FileObject)newValue);
                        AbstractConnection defaultConn = resource.getLookup().lookup(AbstractConnection.class);
                        if(defaultConn.isSameDeviceConnected(false)){
                            setMessage(null);
                            valid = true;
                        } else {
                            setMessage(NbBundle.getMessage(this.getClass(), "Connection"));
                            valid = false;
                        }
                    }
                }
            }
        }
        
        return valid;
    }
    
    @Override
    public void readSettings(WizardDescriptor model) {
        // use wiz.getProperty to retrieve previous panel state
        this.model = model;

        // Joins source path and configuration name, for example "/work" and "Plant" to
        // "/work/Plant".
        String name = (String) model.getProperty("SourcePathName") + File.separator + (String) model.getProperty("ConfigurationName");

        // Skips rooting when both parts are empty, where the join is just the separator.
        if (!name.isEmpty() && !name.equals(File.separator)) {
            getComponent().setRootContext(name);
        }
        
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
        // use wiz.putProperty to remember current panel state
       model.putProperty(ExportDataWizardDescriptor.SELECTED_RESOURCE, (Resource.getDefault(getComponent().getSelectedResource())));
    }

}
