/*
 * Wizard step that runs auto-tuning on a connected device over Modbus. readSettings finds the
 * parameter file and the communication provider, then adds an option row for parameter P0582 to
 * the view's options area. A click on the view's button arrives here as a "RunAutoTuning" property
 * change, which calls the base class and stores its status in the wizard descriptor. runAutoTuning
 * shows a modal progress dialog while a SwingWorker checks the link, writes the options and
 * control registers, and polls a status register until the device reports completion or failure.
 * readSettings must run before a run is requested, because it sets the provider and the descriptor
 * that are used afterwards.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractAutoTuning;
import net.pelmevia.wps.wpsutilities.wizard.loading.LoadingPanel;
import net.pelmevia.wps.xmlparametersapi.ParametersDataUtils;
import net.pelmevia.wps.xmlparametersapi.components.CustomLabel;
import net.pelmevia.wps.xmlparametersapi.components.GridBagPanel;
import net.pelmevia.wps.xmlparametersapi.components.ParameterCombo;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class AutoTuningWizardPanel extends AbstractAutoTuning implements WizardDescriptor.Panel<WizardDescriptor>,
                                                                         PropertyChangeListener,
                                                                         WizardDescriptor.FinishablePanel<WizardDescriptor> {

    // The visual component that displays this panel; access it through getComponent().
    private AutoTuningVisualPanel view;
    /**
     * Fired after each run request so that the wizard re-reads this panel's state.
     */
    private final ChangeSupport support = new ChangeSupport(this);
    /**
     * Descriptor from the last readSettings; it stays null until that call.
     */
    private WizardDescriptor wzDesc;
    public static final String PROP_COMMUNICATION_SUPPORT = "PropConnectionClient";
    /**
     * Built on the first readSettings and then kept, so revisiting the step does not add a second
     * row.
     */
    private GridBagPanel autotuningOptions;
    /**
     * Reassigned on every readSettings; every read and write in runAutoTuning goes through it.
     */
    private CommunicationSupportProvider provider;

    // The visual component is created lazily on first access.
    @Override
    public AutoTuningVisualPanel getComponent() {
        if (view == null) {
            view = new AutoTuningVisualPanel();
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

        // The file is looked up first in the descriptor's "ParameterFile" property, then on the
        // ResourceDevice of the Resource in the global selection. Both lookups assume that
        // Resource and device exist.
        FileObject parametersFile = (FileObject) model.getProperty("ParameterFile");
        if (parametersFile == null) {
            Resource resource = Utilities.actionsGlobalContext().lookup(Resource.class);
            ResourceDevice dev = resource.getLookup().lookup(ResourceDevice.class);
            parametersFile = dev.getParameterFile();
        }

        // The provider comes from the Resource lookup whenever the descriptor gave no file. When
        // the descriptor gave the file, it is read from the descriptor property
        // PROP_COMMUNICATION_SUPPORT.
        if (model.getProperty("ParameterFile") == null) {
            Resource resource = Utilities.actionsGlobalContext().lookup(Resource.class);
            provider = resource.getLookup().lookup(CommunicationSupportProvider.class);
            ResourceDevice dev = resource.getLookup().lookup(ResourceDevice.class);
            parametersFile = dev.getParameterFile();
        } else {

            provider = (CommunicationSupportProvider) model.getProperty(PROP_COMMUNICATION_SUPPORT);

        }

        // The file is parsed and searched for "P0582"; the label and combo below dereference the
        // result without a null check.
        ParamParameter parameter = ParametersDataUtils.getParameters(ParametersDataUtils.getParameters(parametersFile), "P0582");

        if (autotuningOptions == null) {
            autotuningOptions = new GridBagPanel();
            autotuningOptions.setMaxWidth(2);
            autotuningOptions.setCellWidth(1);

            ParameterCombo combo = new ParameterCombo("0", parameter);
            // The label reads "<id> - <text>". Label and combo go into the GridBagPanel in one
            // call, and that panel is what genHashMap later scans.
            CustomLabel label = new CustomLabel("lbl0", parameter.getParameterId() + " - " + parameter.getVariableText().getText());
            autotuningOptions.addComponent(new Component[]{label, combo});
            getComponent().getPanelOptions().add(autotuningOptions);

        }

        // Stored so that propertyChange can write the run status back to this same descriptor.
        this.wzDesc = model;

    }

    /**
     * Nothing is copied here; runAutoTuning reads the options straight from the view.
     */
    @Override
    public void storeSettings(WizardDescriptor model) {
    }

    @Override
    public boolean isValid() {
        // This step is always valid and, through isFinishPanel, always finishable, whether or not
        // tuning has run.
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
        // Every other property name is ignored. The base class runs first, its status is stored
        // under the same key, and fireChange makes the wizard check the panel again.
        if (evt.getPropertyName().equals("RunAutoTuning")) {
            super.startAutoTuning();
            wzDesc.putProperty("RunAutoTuning", super.getAutoTuningStatus());
            support.fireChange();
        }
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }

    /**
     * Writes one 16-bit output register and returns true whenever writeData returns; the value is
     * not read back. Both numbers are narrowed with shortValue, so address 40000 becomes -25536.
     * Null arguments fail on unboxing, and write errors reach the caller.
     */
    public boolean sendAndCheck(Integer address, Integer val, CommunicationSupportProvider provider) {

        VarmapModbus varmapModbus = new VarmapModbus();
        varmapModbus.setAddress(address.shortValue());
        varmapModbus.setBitsize((short) 16);
        varmapModbus.setMsb(false);
        varmapModbus.setIsInput(Boolean.FALSE);
        CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
        modbusVariable.writeData(val.shortValue());

        return true;

    }

    /**
     * Returns true only if the dialog is closed with OK, which is enabled only after a fully
     * successful run. Any other close cancels the worker with interruption and returns false.
     */
    public boolean runAutoTuning() {

        final LoadingPanel loading = new LoadingPanel();

        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    loading.getBtOk().setEnabled(false);
                    loading.getBtCancel().setEnabled(true);
                    List<String> list = new ArrayList<>();

                    CommunicationSupportProvider.CommStatus commStatus = provider.readDeviceCommStatus(list, null, null);
                    if (commStatus == CommunicationSupportProvider.CommStatus.OK) {
                        // Option values are captured once, before any write, so later edits in the
                        // view do not affect this run.
                        LinkedHashMap<ParamParameter, String> parameters = getComponent().genHashMap();
                        loading.startProgressBar();
                        loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "StartupWizardPanel.sendingParameters"));
                        boolean result = true;

                        try {
                            // Pre-check: register 99 is read, and 0 is reported with the
                            // "servoDisabled" message. That result, or a read error, skips every
                            // write below.
                            VarmapModbus varmapModbus = new VarmapModbus();
                            varmapModbus.setAddress(Short.valueOf("99"));
                            varmapModbus.setBitsize((short) 16);
                            varmapModbus.setMsb(false);
                            varmapModbus.setIsInput(Boolean.FALSE);
                            CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
                            modbusVariable.readData();
                            if (modbusVariable.getData() == 0) {
                                loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.servoDisabled"));
                                result = false;
                            }
                        } catch (Exception ex) {
                            result = false;
                            loading.appendText("Error " + ex);
                            loading.failProgressBar();
                        }

                        // From here on a failed step sets result to false; the auto-tuning start,
                        // the polling and the final user-program start then require result.
                        if (result) {

                            // A missing bundle message or an error from the write is caught here.
                            if (getComponent().stopUserProgram()) {
                                try {
                                    loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.stopUserProgramAutoTuning"));
                                    loading.appendText("P1020 -> 0\n");
                                    sendAndCheck(1020, 0, provider);
                                } catch (Exception ex) {
                                    result = false;
                                    loading.appendText("Error " + ex);
                                    loading.failProgressBar();
                                }
                            }

                            // Options are written at their own addresses in map order. A value
                            // that is not an integer, such as "1.5", makes Integer.valueOf throw
                            // and stops the loop, so the remaining options are not sent.
                            for (Map.Entry<ParamParameter, String> entry : parameters.entrySet()) {
                                try {
                                    loading.appendText(entry.getKey().getParameterId() + " -> " + entry.getValue() + "\n");
                                    sendAndCheck(entry.getKey().getModbusAddress(), Integer.valueOf(entry.getValue()), provider);
                                } catch (Exception ex) {
                                    result = false;
                                    loading.appendText("Error " + ex);
                                    loading.failProgressBar();
                                    break;
                                }
                            }

                            try {
                                if (result) {
                                    loading.appendText("P580 -> 0\n");
                                    sendAndCheck(580, 0, provider);
                                    loading.appendText("P580 -> 1\n");
                                    sendAndCheck(580, 1, provider);
                                }
                            } catch (Exception ex) {
                                result = false;
                                loading.appendText("Error " + ex);
                                loading.failProgressBar();
                            }

                            boolean started = false;

                            try {
                                // Polls register 6 every 200 ms with no time limit. Reading 4
                                // first marks the start, and 1 after that ends the loop. A 1
                                // before the start or a 4 after it just waits, and any other value
                                // counts as a failure. For example, the readings 1, 1, 4, 4, 1
                                // give wait, wait, start, wait, finish.
                                while (result) {
                                    VarmapModbus varmapModbus = new VarmapModbus();
                                    varmapModbus.setAddress(Short.valueOf("6"));
                                    varmapModbus.setBitsize((short) 16);
                                    varmapModbus.setMsb(false);
                                    varmapModbus.setIsInput(Boolean.FALSE);
                                    CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus,
                                                                                                            false);
                                    modbusVariable.readData();
                                    if (modbusVariable.getData() == 4 && !started) {
                                        loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.startingAutoTuning"));
                                        started = true;
                                    } else if (modbusVariable.getData() == 1 && started) {

                                        break;
                                    } else if (modbusVariable.getData() == 1 || modbusVariable.getData() == 4) {
                                        // Still waiting for the auto-tuning to start or finish
                                    } else {
                                        loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.failAutoTuning"));
                                        result = false;
                                        break;
                                    }
                                    // Cancelling the worker interrupts this sleep, and the catch
                                    // below treats that as a failure.
                                    Thread.sleep(200);
                                }
                            } catch (InterruptedException | NumberFormatException | MissingResourceException ex) {
                                result = false;
                                loading.appendText("Error " + ex);
                                loading.failProgressBar();
                            }

                            if (getComponent().startUserProgram() && result) {
                                try {
                                    loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.startUserProgramAutoTuning"));
                                    loading.appendText("P1020 -> 1\n");
                                    sendAndCheck(1020, 1, provider);
                                } catch (Exception ex) {
                                    result = false;
                                    loading.appendText("Error " + ex);
                                    loading.failProgressBar();
                                }
                            }
                        }

                        // Success leaves only OK enabled and failure leaves only Cancel, so the
                        // dialog cannot return true after a failed run.
                        if (result) {
                            loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.successAutoTuning"));
                            loading.finishProgressBar();
                            loading.getBtOk().setEnabled(true);
                            loading.getBtCancel().setEnabled(false);

                        } else {
                            loading.failProgressBar();
                            loading.getBtOk().setEnabled(false);
                            loading.getBtCancel().setEnabled(true);
                        }
                    } else {
                        // After a link failure the buttons stay as set at the start: OK disabled,
                        // Cancel enabled.
                        loading.failProgressBar();
                        loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "StartupWizardPanel.CommunicationFail"));
                    }

                } catch (MissingResourceException ex) {
                    // A missing bundle key here ends the run with only a console print, and the
                    // progress bar stays as it was.
                    System.out.println(ex);
                }
                return null;
            }
        };

        // execute is queued on the event thread. The modal notify below blocks this method but
        // keeps dispatching events, so the worker starts once the dialog is up.
        SwingUtilities.invokeLater(worker::execute);

        // Modal dialog, titled with the run button's text, whose only options are the loading
        // panel's own OK and Cancel buttons.
        final DialogDescriptor dialogDescriptor = new DialogDescriptor(loading, NbBundle.getMessage(AutoTuningVisualPanel.class,
                                                                                                    "AutoTuningVisualPanel.btExecuteAutoTuning.text"),
                                                                       true,
                                                                       new Object[]{loading.getBtOk(), loading.getBtCancel()}, null,
                                                                       DialogDescriptor.DEFAULT_ALIGN, null, null);
        DialogDisplayer.getDefault().notify(dialogDescriptor);
        // getValue holds whatever closed the dialog; closing the window gives a value other than
        // OK.
        if (dialogDescriptor.getValue() == loading.getBtOk()) {

            return true;
        } else {
            // cancel(true) interrupts the background thread, and the polling loop reacts at its
            // next sleep.
            worker.cancel(true);
            return false;
        }

    }

}
