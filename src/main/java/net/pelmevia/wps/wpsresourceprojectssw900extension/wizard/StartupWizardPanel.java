/*
 * The start-up step that the new-resource wizard looks up in the catalogue folder of a drive's
 * version (SSW900, SCA-06). readSettings finds the device's parameter file, hands it on in the
 * wizard property "ParameterFile" (where the auto-tuning step reads it) and shows the parameters of
 * its start-up group, G_STARTUP, each as a label and a combo of its values. A click on the view's
 * button arrives as a "RunStartup" property change: the link is checked and the chosen values are
 * written to the connected device in the background. The result goes into the wizard property
 * "RunStartup", which adds the device's auto-tuning step after this one when it is true.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractStartup;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlparametersapi.ParametersDataUtils;
import net.pelmevia.wps.xmlparametersapi.components.AbstractComponent;
import net.pelmevia.wps.xmlparametersapi.components.CustomLabel;
import net.pelmevia.wps.xmlparametersapi.components.GridBagPanel;
import net.pelmevia.wps.xmlparametersapi.components.ParameterCombo;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameterGroupRef;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Runs the wizard's start-up step as a chain of calls that share state. readSettings must run
 * before a click is handled, since it stores the wizard descriptor and connection provider that
 * propertyChange and runStartup use. The fields list links the combos shown in the view to the
 * values sent on a run; it is rebuilt only when the parameter file changes, so going back and
 * forth keeps the user's choices. A click copies the combo values on the event thread, runStartup
 * writes them on a background thread, and done() reports the result back on the event thread.
 */
public class StartupWizardPanel extends AbstractStartup implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    /** The group of the parameter file that lists the start-up parameters. */
    public static final String STARTUP_GROUP = "G_STARTUP";

    private StartupVisualPanel view;
    private final ChangeSupport support = new ChangeSupport(this);
    private WizardDescriptor wzDesc;
    private CommunicationSupportProvider provider;
    /** The parameter file whose start-up parameters the view shows. */
    private FileObject parametersFile;
    /**
     * One combo per parameter of the start-up group, in the order the group lists them; the same
     * objects are shown in the view and read when a run starts.
     */
    private final List<AbstractComponent> fields = new ArrayList<>();

    @Override
    public StartupVisualPanel getComponent() {
        // Created once, so the listener is registered once and each click is handled once.
        if (view == null) {
            view = new StartupVisualPanel();
            view.addPropertyChangeListener(this);
        }
        return view;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void readSettings(WizardDescriptor model) {
        wzDesc = model;
        // May be null; runStartup checks for that before any write.
        provider = (CommunicationSupportProvider) model.getProperty("PropConnectionClient");
        FileObject folder = EqmtInfo.getFinalPath((String) model.getProperty("device.name"), (String) model.getProperty("device.version"),
                (String) model.getProperty("device.voltage"), (String) model.getProperty("device.current"),
                (String) model.getProperty("device.frequency"), EqmtInfo.PARAMETER_FILE, false);
        // A missing folder gives a null file, which the branches below handle.
        FileObject file = folder == null ? null : folder.getFileObject(EqmtInfo.PARAMETER_FILE);
        // Stored even when null, so a later step finds no file rather than one from an earlier
        // pass.
        model.putProperty("ParameterFile", file);
        // The same file as before leaves the options untouched, keeping the values already chosen.
        if (file != null && !file.equals(parametersFile)) {
            parametersFile = file;
            fields.clear();
            GridBagPanel options = new GridBagPanel();
            // Two cells per row: the label and then its combo.
            options.setMaxWidth(2);
            options.setCellWidth(1);
            ParamParameters parameters = ParametersDataUtils.getParameters(file);
            ParamGroup group = findGroup(parameters.getParamGroup());
            if (group != null) {
                for (ParamParameterGroupRef ref : group.getParamParameterGroup()) {
                    ParamParameter parameter = (ParamParameter) ref.getParameterRef();
                    ParameterCombo combo = new ParameterCombo(parameter.getParameterId(), parameter);
                    fields.add(combo);
                    options.addComponent(new CustomLabel("lbl" + parameter.getParameterId(),
                            parameter.getParameterId() + " - " + parameter.getVariableText().getText()));
                    options.addComponent(combo);
                }
            }
            // Replaces the options built for any earlier file.
            getComponent().getPanelOptions().removeAll();
            getComponent().getPanelOptions().add(options, java.awt.BorderLayout.NORTH);
        } else if (file == null) {
            parametersFile = null;
            fields.clear();
            getComponent().getPanelOptions().removeAll();
        }
    }

    private static ParamGroup findGroup(ParamGroup group) {
        // A null group gives null, and a group whose id matches is returned as is.
        if (group == null || STARTUP_GROUP.equals(group.getGroupId())) {
            return group;
        }
        // Depth-first search in child order; the first match wins.
        for (ParamGroup child : group.getParamGroup()) {
            ParamGroup found = findGroup(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
    }

    @Override
    public boolean isValid() {
        // Always valid, so the step can be passed without running the start-up.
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

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("RunStartup")) {
            // Disabled so a second run cannot start while one is going on; done() enables it
            // again.
            getComponent().getBtExecuteStartup().setEnabled(false);
            wzDesc.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, null);
            wzDesc.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, NbBundle.getMessage(StartupWizardPanel.class, "StartupWizardPanel.sendingParameters").trim());
            // Read on the event thread before the worker starts; each entry holds the address at
            // index 0, the value at 1 and the parameter id at 2.
            List<String[]> values = new ArrayList<>();
            for (AbstractComponent field : fields) {
                values.add(new String[]{field.getParameter().getModbusAddress().toString(), field.getParameterValue(), field.getParameter().getParameterId()});
            }
            new SwingWorker<String, Void>() {
                @Override
                protected String doInBackground() {
                    return runStartup(values);
                }

                @Override
                protected void done() {
                    String error;
                    try {
                        // get() returns the result of runStartup; an exception thrown there
                        // arrives here as an ExecutionException, and its text becomes the error.
                        error = get();
                    } catch (InterruptedException | ExecutionException ex) {
                        error = ex.toString();
                    }
                    if (error == null) {
                        wzDesc.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, NbBundle.getMessage(StartupWizardPanel.class, "StartupWizardPanel.successStartup"));
                    } else {
                        wzDesc.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, error);
                    }
                    getComponent().getBtExecuteStartup().setEnabled(true);
                    // True only when every value was written, which adds the auto-tuning step.
                    wzDesc.putProperty("RunStartup", error == null);
                    // Tells the wizard that the step changed, so it can evaluate its panels again.
                    support.fireChange();
                }
            }.execute();
        }
    }

    /**
     * Checks the link, then writes each value (Modbus address, value, parameter id) to its 16-bit
     * holding register.
     *
     * @return {@code null} when every value was written, else the message of the failure
     */
    String runStartup(List<String[]> values) {
        // No register is written when there is no provider or the link status is not OK.
        if (provider == null || provider.readDeviceCommStatus(new ArrayList<>(), null, null) != CommunicationSupportProvider.CommStatus.OK) {
            return NbBundle.getMessage(StartupWizardPanel.class, "StartupWizardPanel.CommunicationFail").trim();
        }
        for (String[] value : values) {
            VarmapModbus varmapModbus = new VarmapModbus();
            // The address is parsed as an int and narrowed to 16 bits, so 40000 keeps its bit
            // pattern as -25536.
            varmapModbus.setAddress(Integer.valueOf(value[0]).shortValue());
            varmapModbus.setBitsize((short) 16);
            varmapModbus.setMsb(false);
            varmapModbus.setIsInput(Boolean.FALSE);
            CommVariable.ModbusVariable<Short> variable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
            // A value that is not a number or lies outside -32768 to 32767 throws
            // NumberFormatException, which ends the run through the worker's get().
            variable.writeData(Short.valueOf(value[1]));
            // Stops at the first failed write; the values written before it stay on the device.
            if (!variable.getStatus()) {
                return NbBundle.getMessage(StartupWizardPanel.class, "StartupWizardPanel.failParameter", value[2]);
            }
        }
        // Null means every value was written.
        return null;
    }
}
