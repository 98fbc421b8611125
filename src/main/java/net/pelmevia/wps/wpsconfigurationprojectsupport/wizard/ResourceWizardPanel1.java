/*
 * First step of the new configuration and new resource wizard: where the configuration lies, its
 * name, the new resource's name and whether the resource is made for a device or from an
 * application template. The choice of kind is put into the model as "resource.type" at once, so
 * the descriptor's iterator swaps the following steps. The input is checked on every edit, and
 * the first fault found is shown as the wizard's error message.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ResourceWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private final ChangeSupport support = new ChangeSupport(this);

    private final ResourceBundle bundle = NbBundle.getBundle(ResourceWizardPanel1.class);

    private ResourceVisualPanel1 component;

    private WizardDescriptor model;

    private boolean hasConfiguration;

    private boolean valid;

    @Override
    public ResourceVisualPanel1 getComponent() {
        if (component == null) {
            component = new ResourceVisualPanel1();
            component.addPropertyChangeListener(ResourceVisualPanel1.PROP_CHANGED, this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return valid;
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
    public void readSettings(WizardDescriptor model) {
        this.model = model;
        hasConfiguration = Boolean.TRUE.equals(model.getProperty(ResourceWizardDescriptor.HAS_CONFIGURATION));
        getComponent().setConfigurationEditable(!hasConfiguration);
        getComponent().setPath((String) model.getProperty(ResourceWizardDescriptor.PROP_CONFIGURATION_SET));
        getComponent().setCfgName((String) model.getProperty("configuration.name"));
        String name = (String) model.getProperty("resource.name");
        getComponent().setResourceName(name == null ? "" : name);
        check();
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
        model.putProperty(ResourceWizardDescriptor.PROP_CONFIGURATION_SET, getComponent().getPath());
        model.putProperty("configuration.name", getComponent().getCfgName());
        model.putProperty("resource.name", getComponent().getResourceName());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getNewValue() instanceof String && model != null) {
            model.putProperty("resource.type", evt.getNewValue());
        }
        check();
    }

    private void check() {
        String message = validate();
        valid = message == null;
        if (model != null) {
            model.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
        }
        // fired on each edit: the kind of resource may have changed the following steps
        support.fireChange();
    }

    /**
     * @return the message of the first fault in the input, or {@code null} when it is right
     */
    String validate() {
        File folder = new File(getComponent().getPath());
        String configuration = getComponent().getCfgName();
        String resource = getComponent().getResourceName();
        if (!folder.isDirectory()) {
            return bundle.getString("ResourceVisualPanel1.Error5");
        }
        String fault = checkName(configuration, "ResourceVisualPanel1.Error2");
        if (fault != null) {
            return fault;
        }
        File configurationFolder = new File(folder, configuration);
        if (!hasConfiguration && configurationFolder.exists()) {
            return bundle.getString("ResourceVisualPanel1.Error4");
        }
        fault = checkName(resource, "ResourceVisualPanel1.Error1");
        if (fault != null) {
            return fault;
        }
        if (resource.equalsIgnoreCase(Resource.CONFIGURATION_FOLDER)) {
            return bundle.getString("ResourceVisualPanel1.Error3");
        }
        String[] existing = configurationFolder.list();
        if (existing != null) {
            for (String name : existing) {
                if (name.equalsIgnoreCase(resource)) {
                    return bundle.getString("ResourceVisualPanel1.Error3");
                }
            }
        }
        return null;
    }

    private String checkName(String name, String emptyKey) {
        if (name.isEmpty()) {
            return bundle.getString(emptyKey);
        }
        if (name.startsWith(" ") || name.endsWith(" ")) {
            return bundle.getString("ResourceVisualPanel1.Error6");
        }
        if (!VariableUtils.isValidFileName(name)) {
            return bundle.getString("ResourceVisualPanel1.Error7");
        }
        return null;
    }

}
