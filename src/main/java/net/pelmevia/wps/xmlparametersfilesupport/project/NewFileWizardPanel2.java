/*
 * Second step of the new user parameter file wizard. readSettings takes the Resource that an
 * earlier step placed under PROP_RESOURCE and loads it into the group and parameter selector,
 * together with a UserParameters owned by this panel. storeSettings writes the selection back into
 * that object and publishes it under PROP_USER_PARAMETERS. readSettings must run before
 * storeSettings, because the controller is given its data there.
 */
package net.pelmevia.wps.xmlparametersfilesupport.project;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupParameterSelectorController;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupParameterSelectorPanel;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

class NewFileWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor> {

    public static final String PROP_RESOURCE = "PropResource";
    /**
     * Other steps must read the result through this constant, because the property key string is
     * matched exactly.
     */
    public static final String PROP_USER_PARAMETERS = "PropUserParamters";

    private final ChangeSupport support = new ChangeSupport(this);

    private final GroupParameterSelectorController controller = new GroupParameterSelectorController();
    /**
     * One instance lasts as long as the panel, so going back and forth reloads and stores into the
     * same object, and the wizard always receives the same reference.
     */
    private final UserParameters userParameters = new UserParameters();

    public NewFileWizardPanel2() {
    }

    @Override
    public GroupParameterSelectorPanel getComponent() {
        return controller.getComponent();
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        // A null property is passed to controller.load unchanged; a value of another type throws
        // ClassCastException.
        Resource resource = (Resource) settings.getProperty(PROP_RESOURCE);
        controller.load(resource, userParameters);
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // The controller must store first so the user's choices are in userParameters before the
        // object is handed to the wizard.
        controller.store();
        settings.putProperty(PROP_USER_PARAMETERS, userParameters);
    }

    @Override
    public boolean isValid() {
        // Always true, so this step never blocks Next or Finish.
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

}
