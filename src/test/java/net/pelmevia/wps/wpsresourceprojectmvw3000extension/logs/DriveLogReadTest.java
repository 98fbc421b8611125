/*
 * Starts a link for an MVW3000 at 1.00, writes fault history and status registers through the
 * resource's communication provider, and waits on the log controller's property change events
 * through futures with timeouts. Both tests are skipped through assumeTrue when the resource's
 * lookup holds no log controller. The first reads the history once with auto refresh off. The
 * second restarts the controller's monitoring and checks that a fault set on the device afterwards
 * still reaches the listeners.
 */
package net.pelmevia.wps.wpsresourceprojectmvw3000extension.logs;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectmvw3000extension.logs.xmlclasses.Logdata;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsfilesupport.file.DriveLogFileTest;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

/**
 * Reading a medium-voltage drive's fault history: each entry of the device (code, date and time
 * words from register 5200 on) becomes a log entry with its position, type, failure number and
 * description, until the first empty slot.
 */
public class DriveLogReadTest {

    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * Packs each value as a 16-bit word, low byte first, the same layout LogReadTest uses; only
     * the low 16 bits are kept.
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
    public void theDeviceHistoryIsReadIntoTheLog() throws Exception {
        Resource drive = DriveLogFileTest.resource("Mv3000", "MVW3000");
        // assumeTrue marks the test as skipped, not failed, when the lookup gives no log
        // controller.
        assumeTrue("the MVW3000 log controller is in the build (it waits for xmlvarmap.VarmapController)",
                drive.getLookup().lookup(AbstractLogController.class) != null);
        link.start("MVW3000", "1.00");
        // fault 22 on 2025-12-16 10:13:20 UTC, then an empty slot
        long seconds = 1765880000L;
        CommunicationSupportProvider comm = drive.getLookup().lookup(CommunicationSupportProvider.class);
        // The slot takes three words. (5 << 11) | 22 puts 22 in the low bits and 5 from bit 11 up,
        // giving 10262. Then come the high and low halves of the seconds, 26945 and 12480 for
        // 1765880000. The three zeros after it form the empty slot that ends the read.
        assertEquals(CommunicationSupportProvider.Status.OK, comm.writeRegisters(5200,
                words((5 << 11) | 22, (int) (seconds >> 16), (int) (seconds & 0xFFFF), 0, 0, 0)));

        File file = new File(FileUtil.toFile(drive.getResourceFolder()), AbstractLogController.LOG_FOLDER + "/Log.log");
        assertTrue(drive.getLookup().lookup(AbstractLogController.class).newEmpty(file));
        AbstractLogController controller = DataObject.find(FileUtil.toFileObject(file)).getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        controller.load();
        CompletableFuture<Map<?, ?>> read = new CompletableFuture<>();
        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("LogsUpdate".equals(evt.getPropertyName())) {
                read.complete((Map<?, ?>) evt.getNewValue());
            }
        });
        // Auto refresh is off for this read; the second test turns it on only after restarting
        // monitoring.
        controller.setAutoRefresh(false);
        controller.readLog(null);

        Map<?, ?> entries = read.get(20, TimeUnit.SECONDS);
        // Reading stops at the empty slot, so exactly one entry comes back.
        assertEquals(1, entries.size());
        Logdata.Log entry = (Logdata.Log) entries.values().iterator().next();
        // Position and failure number are zero-padded text, three digits for the position and four
        // for the number; the type is the ordinal of FAULT as text.
        assertEquals("001", entry.getPosition());
        assertEquals(String.valueOf(AbstractLogController.LOG_TYPE.FAULT.ordinal()), entry.getType());
        assertEquals("0022", entry.getFailureId());
        assertEquals("DC link overvoltage", entry.getFailureDescription());
        // The date is built from the seconds written above, compared in milliseconds.
        assertEquals(seconds * 1000 + 2, entry.getDatetime().toGregorianCalendar().getTimeInMillis());
    }

    @Test
    public void theFaultStatusFollowsTheDeviceAfterMonitoringRestarts() throws Exception {
        Resource drive = DriveLogFileTest.resource("Mv3000", "MVW3000");
        // Here the controller comes straight from the resource's lookup, not through a log file's
        // data object.
        LogController controller = (LogController) drive.getLookup().lookup(AbstractLogController.class);
        assumeTrue(controller != null);
        link.start("MVW3000", "1.00");
        CommunicationSupportProvider comm = drive.getLookup().lookup(CommunicationSupportProvider.class);
        CompletableFuture<Object> read = new CompletableFuture<>();
        CompletableFuture<Object> fault = new CompletableFuture<>();
        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("LogsUpdate".equals(evt.getPropertyName())) {
                read.complete(evt.getNewValue());
            } else if ("LogsStatusFailUpdate".equals(evt.getPropertyName()) && String.valueOf(evt.getNewValue()).startsWith("F")) {
                fault.complete(evt.getNewValue());
            }
        });
        // The provider's monitoring manager is started before the controller's monitoring and is
        // stopped last, in the finally block.
        comm.getMonitoringManager().startMonitoring();
        try {
            controller.startMonitoring();
            controller.readLog(null);
            read.get(20, TimeUnit.SECONDS);
            // Stopping and restarting the controller's monitoring after a first read is the
            // restart under test; auto refresh and a new read follow it.
            controller.stopMonitoring();
            controller.startMonitoring();
            controller.setAutoRefresh(true);
            controller.readLog(null);
            // present fault 22 with the fault bit of the status word
            assertEquals(CommunicationSupportProvider.Status.OK, comm.writeRegisters(5002, words(0x8000)));
            assertEquals(CommunicationSupportProvider.Status.OK, comm.writeRegisters(68, words(22)));
            // The fault number is reported four digits wide after F, so 22 gives F0022.
            assertEquals("F0022", fault.get(10, TimeUnit.SECONDS));
        } finally {
            // Listeners are removed before the monitoring manager stops, even when a wait fails.
            controller.destroyListeners();
            comm.getMonitoringManager().stopMonitoring();
        }
    }
}
