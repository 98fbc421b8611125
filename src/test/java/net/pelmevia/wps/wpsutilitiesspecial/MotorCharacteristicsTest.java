/*
 * Runs the motor characteristics controller against a local motor data service that holds one
 * motor record. The service URL reaches MotorCharacteristicsApi through a module preference, which
 * is set before each test and removed after it. The search helper types the serial into the
 * dialog's north panel, fires the "PropSelectedSearch" event the controller handles, and polls the
 * south status label until it leaves the searching and info texts. The tests then read the table
 * model the controller fills, or call httpGet directly to check the error code when no service
 * answers.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.pelmevia.standin.MotorDataService;
import net.pelmevia.wps.wpsdatacollector.MotorCharacteristicsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/**
 * The motor characteristics dialog's search against the stand-in web service: a known serial
 * number fills the thirteen rows, an unknown one leaves them blank with the service's message.
 */
public class MotorCharacteristicsTest {

    private MotorDataService service;

    @Before
    public void startService() throws Exception {
        // One semicolon-separated record: the serial, the maker, further text fields, a bracketed
        // efficiency value, three voltages, three currents and further numbers, which the table
        // assertions read back.
        service = new MotorDataService(List.of(
                "1029384756;Maker A;Three-phase motor 7.5 kW;W22;132M;F;[\"91.7\"];220;380;440;26.2;15.2;13.1;1760;60;7.5;0.84"));
        // Port 0 lets the service take a free port, which getPort reports for the URL.
        service.start(0);
        NbPreferences.forModule(MotorCharacteristicsApi.class).put(MotorCharacteristicsApi.PREF_URL,
                "http://127.0.0.1:" + service.getPort() + "/motors");
    }

    @After
    public void stopService() {
        service.stop();
        // Removing the preference keeps the URL from reaching other tests.
        NbPreferences.forModule(MotorCharacteristicsApi.class).remove(MotorCharacteristicsApi.PREF_URL);
    }

    /**
     * Fills every text field of the north panel with the serial, fires the search event and waits
     * up to 100 × 50 ms for a final status, which it returns.
     */
    private static String search(MotorCharacteristicsController controller, String serial) throws Exception {
        MotorCharacteristicsPanel panel = controller.getComponent();
        JPanel top = (JPanel) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
        for (Component c : top.getComponents()) {
            if (c instanceof JTextField) {
                ((JTextField) c).setText(serial);
            }
        }
        JLabel status = (JLabel) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        // The event is passed straight to the controller, as if the panel had fired it.
        controller.propertyChange(new PropertyChangeEvent(panel, "PropSelectedSearch", null, serial));
        // a failed search shows the load's info text for a moment before its own message
        for (int i = 0; i < 100 && (Bundle.MotorCharacteristicsController_SEARCHING().equals(status.getText())
                || Bundle.MotorCharacteristicsController_INFO().equals(status.getText())); i++) {
            Thread.sleep(50);
        }
        return status.getText();
    }

    @Test
    public void knownMotorFillsTheTableAndUnknownIsRefused() throws Exception {
        MotorCharacteristicsController controller = new MotorCharacteristicsController();
        // load() has to run before searching, and the table model is read only after it.
        controller.load();
        DefaultTableModel model = controller.getComponent().getTblModel();

        assertEquals("OK", search(controller, "1029384756"));
        assertEquals(13, model.getRowCount());
        assertEquals("Maker A", model.getValueAt(2, 1));
        assertEquals("91.7", model.getValueAt(6, 1));
        // The three voltages of the record are joined with " / " into one cell.
        assertEquals("220 / 380 / 440", model.getValueAt(7, 1));
        assertEquals("26.2 / 15.2 / 13.1", model.getValueAt(8, 1));
        // Row 12, the thirteenth, holds the record's last field.
        assertEquals("0.84", model.getValueAt(12, 1));

        // For an unknown serial, the status carries the service's message with the serial in it.
        assertEquals("Motor 555 not found", search(controller, "555"));
        assertEquals(13, model.getRowCount());
        // Row 0 keeps the searched serial, while the data rows such as row 2 are emptied.
        assertEquals("555", model.getValueAt(0, 1));
        assertEquals("", model.getValueAt(2, 1));
    }

    @Test
    public void unreachableServiceGivesAnErrorCode() {
        // Nothing is expected to answer on port 1, and httpGet then reports the failure as
        // httpCode "503" rather than throwing.
        NbPreferences.forModule(MotorCharacteristicsApi.class).put(MotorCharacteristicsApi.PREF_URL, "http://127.0.0.1:1/motors");
        assertEquals("503", MotorCharacteristicsApi.httpGet("1029384756").getString("httpCode"));
    }
}
