/*
 * Drives the SSW900 start-up wizard step, taken from the device's catalogue path, through two runs
 * that share one WizardDescriptor as a property holder. In the first run, the step reads the
 * device name, version and connection provider, a combo is set for P0202, and the execute button
 * is clicked on the Swing thread. The outcome then appears in the "RunStartup" property, which
 * waitFor polls. The auto-tuning panel then reads the "ParameterFile" the start-up left in the
 * same model. The second run points a fresh provider at a port with no listener, clears
 * "RunStartup" and repeats the click, expecting FALSE and the step's error message.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import java.awt.Component;
import java.net.ServerSocket;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.pelmevia.standin.StandInDevice;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.GatewayConnectionClient;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractStartup;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlparametersapi.components.GridBagPanel;
import net.pelmevia.wps.xmlparametersapi.components.ParameterCombo;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

import org.junit.Rule;
import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.*;

/**
 * The SSW900's start-up step, as the new-resource wizard finds it in the catalogue: run against
 * the stand-in device it writes the chosen start-up values and sets "RunStartup", which offers the
 * auto-tuning step, and hands on the parameter file in which that step finds P0582; with no device
 * at the link the run is refused with the step's message.
 */
public class StartupStepTest {

    @Rule
    public final StandInLink link = new StandInLink();

    @Test
    public void theStartupWritesItsParametersAndOffersTheAutoTuning() throws Exception {
        // The returned device is kept so that its holding registers can be checked after the run.
        StandInDevice device = link.start("SSW900", "1.00");
        String path = EqmtInfo.getFinalPath("SSW900", "1.00", null, null, null, true).getPath();
        StartupWizardPanel step = (StartupWizardPanel) Lookups.forPath(path).lookup(AbstractStartup.class);
        // load() on the gateway client reads its settings, which is why the second run sets
        // "gateway.port" before loading a new provider.
        CommunicationSupportProvider provider = new CommunicationSupportProvider();
        provider.getGatewayConnectionClient().load();
        // A descriptor with no panels serves here only as the property map that readSettings and
        // the run read and write.
        WizardDescriptor model = new WizardDescriptor(new WizardDescriptor.Panel[0]);
        model.putProperty("device.name", "SSW900");
        model.putProperty("device.version", "1.00");
        model.putProperty("PropConnectionClient", provider);

        // Swing components are touched only on the event thread, and invokeAndWait makes sure the
        // click has been issued before waitFor starts polling.
        SwingUtilities.invokeAndWait(() -> {
            step.readSettings(model);
            // P0202 control type: 2, sensorless vector
            GridBagPanel options = (GridBagPanel) step.getComponent().getPanelOptions().getComponent(0);
            for (Component c : options.getComponents()) {
                if (c instanceof ParameterCombo && "P0202".equals(((ParameterCombo) c).getParameter().getParameterId())) {
                    ((ParameterCombo) c).setParameterValue("2");
                }
            }
            // The click only starts the run, and the result is reported later through
            // "RunStartup".
            step.getComponent().getBtExecuteStartup().doClick();
        });
        assertEquals(Boolean.TRUE, waitFor(model));
        // The value 2 chosen for P0202 is expected in holding register 202.
        assertEquals(2, device.getHoldingRegister(202));

        // the auto-tuning step reads P0582 from the parameter file the start-up handed on
        FileObject parameterFile = (FileObject) model.getProperty("ParameterFile");
        assertEquals("parameter", parameterFile.getName());
        // A new panel is created directly, and it gets its state only from the model that the
        // start-up filled.
        AutoTuningWizardPanel autoTuning = new AutoTuningWizardPanel();
        SwingUtilities.invokeAndWait(() -> autoTuning.readSettings(model));
        Map<ParamParameter, String> options = autoTuning.getComponent().genHashMap();
        assertEquals("P0582", options.keySet().iterator().next().getParameterId());
        // The parameter read from the file carries Modbus address 582, matching its number.
        assertEquals(Integer.valueOf(582), options.keySet().iterator().next().getModbusAddress());

        // no device at the link: refused
        int freePort;
        // Port 0 lets the system pick a free port, and closing the socket leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // The port must be in the preferences before load() below, so that the new client connects
        // to it.
        NbPreferences.forModule(GatewayConnectionClient.class).put("gateway.port", String.valueOf(freePort));
        CommunicationSupportProvider nowhere = new CommunicationSupportProvider();
        nowhere.getGatewayConnectionClient().load();
        model.putProperty("PropConnectionClient", nowhere);
        // "RunStartup" is cleared, because otherwise waitFor would at once return the TRUE from
        // the first run.
        model.putProperty("RunStartup", null);
        // readSettings runs again so that the step takes up the new provider from the model.
        SwingUtilities.invokeAndWait(() -> step.readSettings(model));
        SwingUtilities.invokeAndWait(() -> step.getComponent().getBtExecuteStartup().doClick());
        assertEquals(Boolean.FALSE, waitFor(model));
        assertEquals("The device does not answer.", model.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE));
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and returns null if the step never set
     * "RunStartup", which then fails the caller's assertEquals.
     */
    private static Object waitFor(WizardDescriptor model) throws InterruptedException {
        for (int i = 0; i < 200 && model.getProperty("RunStartup") == null; i++) {
            Thread.sleep(50);
        }
        return model.getProperty("RunStartup");
    }
}
