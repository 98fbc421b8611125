/*
 * Builds a soft-starter resource, places a length-prefixed log text in the device's registers
 * through the resource's communication provider, and then has the log controller read that log
 * into a newly created log file. The resource's controller only creates the empty file. The
 * controller found through the file's node loads the table, and a "LogsLoad" property change hands
 * over the written file, whose lines are appended as table rows. The register write must come
 * before readLog, and the listener must be added before readLog, because the test waits on a latch
 * that only that event releases.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.logs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsapi.controller.TooltipTableModel;
import net.pelmevia.wps.xmllogsfilesupport.file.DriveLogFileTest;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

/**
 * Reading a soft starter's log: the log text that the device keeps in its registers is read into
 * a new log file, whose lines become the header and the rows of the log table.
 */
public class SoftStarterLogReadTest {

    @Rule
    public final StandInLink link = new StandInLink();

    @Test
    public void theDeviceLogIsReadIntoANewLogFile() throws Exception {
        // The shared helper from DriveLogFileTest builds a plant in a temporary folder, with a
        // properties file naming the device SSW900.
        Resource soft = DriveLogFileTest.resource("Soft900", "SSW900");
        AbstractLogController resourceController = soft.getLookup().lookup(AbstractLogController.class);
        // If the resource lookup holds no log controller, the test is skipped instead of failing.
        assumeTrue("the SSW900 log controller is in the build (it waits for xmlvarmap.VarmapController)",
                resourceController != null);
        // The device has to be running at the link before the register write below can return OK.
        link.start("SSW900", "1.00");
        String text = "Date;Code;Event\n2026-12-01 10:00;F022;Trip\n2026-12-01 11:30;A046;Warning\n";
        // The layout is two length bytes, the text, and one trailing byte. The text is 16 + 27 +
        // 30 = 73 characters, so the array holds 76 bytes.
        byte[] registers = new byte[2 + text.length() + 1];
        // The length is stored low byte first: for 73 that gives 73 in byte 0 and 0 in byte 1.
        registers[0] = (byte) text.length();
        registers[1] = (byte) (text.length() >> 8);
        // ISO-8859-1 encodes each character of this ASCII text as one byte, so text.length() is
        // also the byte count copied.
        System.arraycopy(text.getBytes(StandardCharsets.ISO_8859_1), 0, registers, 2, text.length());
        CommunicationSupportProvider comm = soft.getLookup().lookup(CommunicationSupportProvider.class);
        assertEquals(CommunicationSupportProvider.Status.OK, comm.writeRegisters(6000, registers));

        File file = new File(FileUtil.toFile(soft.getResourceFolder()), AbstractLogController.LOG_FOLDER + "/Log.log");
        assertTrue(resourceController.newEmpty(file));
        FileObject log = FileUtil.toFileObject(file);
        // This controller is looked up through the new file's node, so it is bound to that file
        // rather than to the resource.
        AbstractLogController controller = DataObject.find(log).getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        // The model starts with no columns, so the columns asserted below, such as "Description"
        // where the header text says "Event", are set by the controller and not taken from the
        // text.
        TooltipTableModel table = new TooltipTableModel(new Object[0], 0);
        controller.loadTable(table, soft);
        CountDownLatch loaded = new CountDownLatch(1);
        controller.addPropertyChangeListener(evt -> {
            if ("LogsLoad".equals(evt.getPropertyName())) {
                try {
                    // The event's new value is the log file that was written, and each of its
                    // lines goes through appendLog with the same table and resource.
                    for (String line : ((FileObject) evt.getNewValue()).asLines("UTF-8")) {
                        controller.appendLog(line, table, soft, true);
                    }
                } catch (java.io.IOException ex) {
                    // If this is thrown on the notifying thread, the latch is never released, and
                    // the await below fails after ten seconds.
                    throw new AssertionError(ex);
                }
                loaded.countDown();
            }
        });

        // The read is asynchronous, and its result arrives only through the "LogsLoad" event.
        controller.readLog(null);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The file holds exactly the text, without the length bytes or the trailing byte.
        assertEquals(text, log.asText("UTF-8"));
        assertEquals("Description", table.getColumnName(2));
        // Three lines give two rows, because the header line is not added as a row.
        assertEquals(2, table.getRowCount());
        assertEquals("F022", table.getValueAt(0, 1));
        // The expected description differs from the "Trip" in the text, so the controller maps the
        // code F022 to its own description.
        assertEquals("DC link overvoltage", table.getValueAt(0, 2));
        assertEquals("The deceleration is too fast for the load.", table.getRowTooltip(0));
    }
}
