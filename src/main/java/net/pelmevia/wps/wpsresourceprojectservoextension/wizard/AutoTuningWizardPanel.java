/*
 * Wizard panel that builds an options grid and runs a servo auto-tuning sequence over Modbus. The
 * grid holds a combo for parameter P0582; the view's check-boxes stop and start the user program.
 * readSettings resolves the communication provider and parameter file, either from wizard
 * properties or from the globally selected Resource, and restores any serialized options;
 * storeSettings saves them back. When the visual panel fires "RunAutoTuning", propertyChange calls
 * the inherited startAutoTuning, stores its status in the wizard and notifies listeners.
 * runAutoTuning does its Modbus reads and writes on a SwingWorker while a modal dialog shows
 * progress. It relies on readSettings having already set the provider.
 */
package net.pelmevia.wps.wpsresourceprojectservoextension.wizard;

import java.awt.Component;
import java.awt.Dimension;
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
import net.pelmevia.wps.wpsresourceprojectssw900extension.wizard.AutoTuningVisualPanel;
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

public class AutoTuningWizardPanel extends AbstractAutoTuning
  implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener, WizardDescriptor.FinishablePanel<WizardDescriptor> {

  /**
   * Created lazily by getComponent. storeSettings sets it to null, so the next readSettings adds
   * its grid to a new panel rather than to one that already holds the previous grid.
   */
  private AutoTuningVisualPanel view;
  /**
   * Fires after every tuning run so the wizard re-queries its listeners' state.
   */
  private final ChangeSupport support = new ChangeSupport(this);
  /**
   * Saved in readSettings; propertyChange writes the tuning status into it, so readSettings must
   * run first.
   */
  private WizardDescriptor wzDesc;
  /**
   * Property name const. New controllerClient Attribute
   * Constante para o atributo controllerClient novo
   */
  public static final String PROP_COMMUNICATION_SUPPORT = "PropConnectionClient";
  /**
   * Rebuilt on every readSettings; its state round-trips through the "PropAutoTuningOptions"
   * wizard property.
   */
  private GridBagPanel autotuningOptions;
  /**
   * Used for every Modbus read and write in runAutoTuning.
   */
  private CommunicationSupportProvider provider;

  @Override
  public AutoTuningVisualPanel getComponent() {
    if (view == null) {
      view = new AutoTuningVisualPanel();
      // The listener lets the panel's "RunAutoTuning" event reach propertyChange, and it is
      // registered once per view instance.
      view.addPropertyChangeListener(this);
      view.setPreferredSize(new Dimension(650, 460));
    }
    return view;
  }

  @Override
  public HelpCtx getHelp() {
    return HelpCtx.DEFAULT_HELP;
  }

  @Override
  public void readSettings(WizardDescriptor model) {
    // A non-null "ParameterFile" property means a caller supplies both the file and the provider
    // through the wizard. Otherwise both come from the global selection.
    FileObject parametersFile = (FileObject) model.getProperty("ParameterFile");
    if (parametersFile == null) {
      // This path requires a Resource in the global selection whose lookup holds a
      // CommunicationSupportProvider and a ResourceDevice.
      Resource resource = Utilities.actionsGlobalContext().lookup(Resource.class);
      provider = resource.getLookup().lookup(CommunicationSupportProvider.class);
      parametersFile = resource.getLookup().lookup(ResourceDevice.class).getParameterFile();
    } else {
      provider = (CommunicationSupportProvider) model.getProperty(PROP_COMMUNICATION_SUPPORT);
    }
    // Parses the parameter file and picks the entry with id P0582, which the combo and its label
    // are built from.
    ParamParameter parameter = ParametersDataUtils.getParameters(ParametersDataUtils.getParameters(parametersFile), "P0582");

    autotuningOptions = new GridBagPanel(500, 250);
    autotuningOptions.setMaxWidth(2);
    autotuningOptions.setCellWidth(1);
    String data = (String) model.getProperty("PropAutoTuningOptions");
    // Restores options that storeSettings serialized on an earlier visit, before the new
    // components are added.
    if (data != null) {
      autotuningOptions.deserialize(data);
    }
    ParameterCombo combo = new ParameterCombo("0", parameter);
    CustomLabel label = new CustomLabel("lbl0", parameter.getParameterId() + " - " + parameter.getVariableText().getText());
    // Grid at most two cells wide: this row places label and combo one cell each. The stop and
    // start choices are the view's own check-boxes.
    autotuningOptions.addComponent(new Component[]{label, combo});
    autotuningOptions.addAlignmentComponent(1, 1, 19);

    getComponent().getPanelOptions().add(autotuningOptions);
    wzDesc = model;
  }

  @Override
  public void storeSettings(WizardDescriptor model) {
    // Dropping the view forces a fresh visual panel when the panel is shown again.
    model.putProperty("PropAutoTuningOptions", autotuningOptions.serialize());
    view = null;
  }

  @Override
  public boolean isValid() {
    // Always valid, and together with isFinishPanel the wizard can finish at any time.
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
    // Only this property starts tuning, and the inherited status is stored back under the same
    // property name.
    if (evt.getPropertyName().equals("RunAutoTuning")) {
      startAutoTuning();
      wzDesc.putProperty("RunAutoTuning", getAutoTuningStatus());
      support.fireChange();

    }
  }

  @Override
  public boolean isFinishPanel() {
    return true;
  }

  /**
   * Writes a value to a parameter
   *
   * @param address the address of the parameter
   * @param val the value to write
   * @param provider Communication support
   * @return Always true
   * @see CommunicationSupportProvider
   */
  public boolean sendAndCheck(Integer address, Integer val, CommunicationSupportProvider provider) {
    // Builds a 16-bit output Modbus variable at the address. Both arguments are narrowed with
    // shortValue, so 40000 becomes -25536 and 65535 becomes -1.
    VarmapModbus varmapModbus = new VarmapModbus();
    varmapModbus.setAddress(address.shortValue());
    varmapModbus.setBitsize((short) 16);
    varmapModbus.setMsb(false);
    varmapModbus.setIsInput(Boolean.FALSE);
    CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
    //write the parameter value
    modbusVariable.writeData(val.shortValue());
    return true;
  }

  @Override
  public boolean runAutoTuning() {
    // Its OK and Cancel buttons double as the dialog's options, and the worker toggles them to set
    // which outcome the user can choose.
    LoadingPanel loading = new LoadingPanel();
    SwingWorker worker = new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        try {
          loading.getBtOk().setEnabled(false);
          loading.getBtCancel().setEnabled(true);
          List<String> list = new ArrayList<>();
          // Any status other than OK skips the whole sequence and shows the communication-failure
          // message.
          CommunicationSupportProvider.CommStatus commStatus = provider.readDeviceCommStatus(list, null, null);
          if (commStatus == CommunicationSupportProvider.CommStatus.OK) {
            // A LinkedHashMap, so parameters are written in the panel's insertion order.
            LinkedHashMap<ParamParameter, String> parameters = getComponent().genHashMap();
            loading.startProgressBar();
            loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "StartupWizardPanel.sendingParameters"));

            boolean result = true;
            try {
              // Reads address 99 first; a value of 0 is reported with the servoDisabled message
              // and blocks every write below.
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

            if (result) {
              // Stop user program if selected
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

              // Write all parameters from the list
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
                // Reset and enable auto tuning, to start monitoring the drive status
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

              // Reading the status of the drive, to start monitoring the loading screen
              try {
                boolean started = false;
                // Polls address 6 every 200 ms. Reading 1,1,4,4,1 keeps waiting on the early 1s,
                // logs the start at the first 4 and exits at the later 1. Any value other than 1
                // or 4 ends the loop as a failure.
                while (result) {

                  VarmapModbus varmapModbus = new VarmapModbus();
                  varmapModbus.setAddress(Short.valueOf("6"));
                  varmapModbus.setBitsize((short) 16);
                  varmapModbus.setMsb(false);
                  varmapModbus.setIsInput(Boolean.FALSE);
                  CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
                  modbusVariable.readData();
                  // Autotuning is started
                  if ((modbusVariable.getData() == 4) && (!started)) {
                    loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.startingAutoTuning"));
                    started = true;
                  }

                  // Autotuning finished
                  if ((modbusVariable.getData() == 1) && (started)) {
                    break;
                  }

                  if ((modbusVariable.getData() != 1) && (modbusVariable.getData() != 4)) {
                    loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "AutoTuningWizardPanel.failAutoTuning"));
                    result = false;
                    break;
                  }
                  // worker.cancel(true) interrupts this sleep, and the resulting
                  // InterruptedException ends polling with result false.
                  java.lang.Thread.sleep(200);
                }
              } catch (InterruptedException | NumberFormatException | MissingResourceException ex) {
                result = false;
                loading.appendText("Error " + ex);
                loading.failProgressBar();
              }

              // Start user program if selected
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

            // if auto tuning was ok, then shows ok message and continue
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
            loading.failProgressBar();
            loading.appendText(NbBundle.getMessage(AutoTuningWizardPanel.class, "StartupWizardPanel.CommunicationFail"));
          }
        } catch (MissingResourceException ex) {
          System.out.println(ex);
        }
        return null;
      }
    };

    // notify blocks until the modal dialog closes, so the worker is queued beforehand and starts
    // while the dialog is showing.
    SwingUtilities.invokeLater(worker::execute);
    DialogDescriptor dialogDescriptor = new DialogDescriptor(loading, NbBundle.getMessage(AutoTuningVisualPanel.class, "AutoTuningVisualPanel.btExecuteAutoTuning.text"), true,
      new Object[]{loading.getBtOk(), loading.getBtCancel()}, null, DialogDescriptor.DEFAULT_ALIGN, null, null);

    DialogDisplayer.getDefault().notify(dialogDescriptor);
    // True only when the dialog closes through OK. Any other close cancels the worker with
    // interruption, which stops a running poll at its next sleep.
    if (dialogDescriptor.getValue() == loading.getBtOk()) {
      return true;
    } else {
      worker.cancel(true);
      return false;
    }

  }

}
