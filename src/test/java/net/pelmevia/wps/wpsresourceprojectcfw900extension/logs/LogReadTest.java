/*
 * Starts a link for a CFW900 at 1.00, writes the device's alarm and fault parameters into its
 * registers through the resource's communication provider, and has the log controller of a new log
 * file read them. The read finishes asynchronously in property change events, which the test turns
 * into futures and waits on with timeouts.
 */
package net.pelmevia.wps.wpsresourceprojectcfw900extension.logs;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectssw900extension.logs.xmlclasses.Logdata;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsfilesupport.file.DriveLogFileTest;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * Reading an inverter's log: the last alarm and the three last faults of the device (parameters
 * P0031 to P0047, a code, DDMM, year and HHMM each) become log entries; an empty date is no entry.
 */
public class LogReadTest {

    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * Packs each value as a 16-bit word, low byte first: 2026, which is 0x07EA, becomes 0xEA then
     * 0x07. Only the low 16 bits of a value are kept.
     */
    private static byte[] words(int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[2 * i] = (byte) values[i];
            bytes[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void theDeviceAlarmAndFaultsAreReadIntoTheLog() throws Exception {
        Resource drive = DriveLogFileTest.resource("Inverter", "CFW900");
        // The link is started for the device model and version before any register is written.
        link.start("CFW900", "1.00");
        // P0030 present alarm 0; last alarm 46 on 05/12/2026 09:30; present fault 22; last fault 22
        // on 16/12/2026 10:13; second fault 21 on 01/11/2026 00:05; third fault slot empty
        CommunicationSupportProvider comm = drive.getLookup().lookup(CommunicationSupportProvider.class);
        // Eighteen words from register 30 fill P0030 to P0047. Date words are DDMM and time words
        // are HHMM: 512 is 05/12, 111 is 01/11, 930 is 09:30 and 5 is 00:05. The last four zeros
        // leave the third fault without a date, so it gives no entry.
        assertEquals(CommunicationSupportProvider.Status.OK, comm.writeRegisters(30,
                words(0, 46, 512, 2026, 930, 22, 22, 1612, 2026, 1013, 21, 111, 2026, 5, 0, 0, 0, 0)));

        File file = new File(FileUtil.toFile(drive.getResourceFolder()), AbstractLogController.LOG_FOLDER + "/Log.log");
        assertTrue(drive.getLookup().lookup(AbstractLogController.class).newEmpty(file));
        AbstractLogController controller = DataObject.find(FileUtil.toFileObject(file)).getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        controller.load();
        // One future per event: LogsUpdate carries the map of read entries, and
        // LogsStatusFailUpdate carries the text of the present fault.
        CompletableFuture<Map<?, ?>> read = new CompletableFuture<>();
        CompletableFuture<Object> fault = new CompletableFuture<>();
        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("LogsUpdate".equals(evt.getPropertyName())) {
                read.complete((Map<?, ?>) evt.getNewValue());
            } else if ("LogsStatusFailUpdate".equals(evt.getPropertyName())) {
                fault.complete(evt.getNewValue());
            }
        });
        try {
            controller.readLog(null);

            Map<?, ?> entries = read.get(20, TimeUnit.SECONDS);
            // A TreeSet sorts the entries as text, so the check does not depend on the map's
            // order.
            TreeSet<String> read_ = new TreeSet<>();
            for (Object value : entries.values()) {
                Logdata.Log entry = (Logdata.Log) value;
                // Each entry becomes type, failure id and date; in the expected text, type 0 is
                // the alarm and type 1 marks the faults.
                read_.add(entry.getType() + " " + entry.getFailureId() + " "
                        + new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(entry.getDatetime().toGregorianCalendar().getTime()));
            }
            assertEquals("[0 46 05/12/2026 09:30, 1 21 01/11/2026 00:05, 1 22 16/12/2026 10:13]", read_.toString());
            // The present fault 22 is reported as F22 followed by its description.
            assertEquals("F22 DC link overvoltage", fault.get(5, TimeUnit.SECONDS));
        } finally {
            // destroyListeners runs even when a wait times out, so the controller keeps no
            // listener from this test.
            controller.destroyListeners();
        }
    }
}
