/*
 * The second step of Export Data: ExportDataVisualPanel2 reads the selected resource's parameters
 * (into its main parameter file) and its logs from the device. The step is complete once the read
 * has ended.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;

import org.openide.WizardDescriptor;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;

public class ExportDataWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private final ChangeSupport support = new ChangeSupport(this);
    private ExportDataVisualPanel2 component;
    private boolean isValid = false;

    @Override
    public ExportDataVisualPanel2 getComponent() {
        if (component == null) {
            try {
                component = new ExportDataVisualPanel2();
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            component.addPropertyChangeListener(this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (ExportDataWizardPanel1.CHANGE.equals(evt.getPropertyName())) {
            // a read in progress fires with an old value; the end of the read fires without one
            isValid = evt.getOldValue() == null;
            support.fireChange();
        }
    }

    @Override
    public void readSettings(WizardDescriptor model) {
        Resource resource = (Resource) model.getProperty(ExportDataWizardDescriptor.SELECTED_RESOURCE);
        getComponent().setResource(resource);
        getComponent().objUserPP = null;
        getComponent().setParameterInLayer(resource.getMainParameter() != null);
        // without a main parameter file nothing is read when the step shows
        isValid = resource.getMainParameter() == null;
        getComponent().setLogEventInLayer(new java.util.ArrayList<>(resource.getLookup().lookupAll(AbstractLogController.class)));
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
    }
}
