/*
 * Checks the log file type of a drive resource. resource() builds a plant in a temporary folder
 * with a properties file and a log folder, and SoftStarterLogReadTest reuses it. The test writes
 * an XML history into a .log file there and gets a LogDataObject whose node carries its own log
 * controller, bound to that file. loadTable turns the file's entries into table rows, and marking
 * the object modified makes its SaveCookie write the history back.
 */
package net.pelmevia.wps.xmllogsfilesupport.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsapi.controller.TooltipTableModel;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A saved log file of an MVW3000 resource: its node carries the device's log controller bound to
 * the file, which turns the entries into rows of the log table, and the history is saved back.
 */
public class DriveLogFileTest {

    /**
     * Creates a "Plant" folder holding configuration/<name> with resource.properties and
     * <name>/<log folder>, then returns the resource for the <name> folder.
     */
    public static Resource resource(String name, String device) throws Exception {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        File properties = new File(plant, "configuration/" + name);
        properties.mkdirs();
        new File(plant, name + "/" + AbstractLogController.LOG_FOLDER).mkdirs();
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=" + name + "\ndevice.name=" + device + "\ndevice.version=1.00\n");
        // The file is normalized first, because FileUtil.toFileObject needs a normalized file.
        return Resource.getDefault(FileUtil.toFileObject(FileUtil.normalizeFile(plant)).getFileObject(name));
    }

    @Test
    public void aSavedLogShowsItsEntriesAndKeepsNewOnes() throws Exception {
        Resource drive = resource("Mv3000", "MVW3000");
        FileObject folder = drive.getResourceFolder().getFileObject(AbstractLogController.LOG_FOLDER);
        FileObject file = folder.createData("Log 2026-12-01", "log");
        // The content is written through java.nio and not through the FileObject, so refresh()
        // below is needed for the filesystem to see it.
        Files.writeString(FileUtil.toFile(file).toPath(), "<logdata>"
                + "<log><position>001</position><datetime>2026-12-01T06:00:00.002Z</datetime><type>1</type>"
                + "<failure_id>0022</failure_id><failure_state>Running</failure_state>"
                + "<failure_description>DC link overvoltage</failure_description></log>"
                + "<log><position>002</position><datetime>2026-11-29T14:30:00.005Z</datetime><type>0</type>"
                + "<failure_id>0046</failure_id><failure_state>Stopped</failure_state>"
                + "<failure_description>Motor overload</failure_description></log>"
                + "</logdata>", StandardCharsets.UTF_8);
        file.refresh();

        DataObject log = DataObject.find(file);
        assertTrue(log instanceof LogDataObject);
        AbstractLogController controller = log.getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        assertSame(log, controller.getDataObject());
        // Each log file gets its own controller, separate from the one in the resource's lookup.
        assertNotSame("a copy per file", drive.getLookup().lookup(AbstractLogController.class), controller);

        // The six column names are given here, and loadTable fills the rows under them.
        TooltipTableModel table = new TooltipTableModel(new Object[]{"No.", "Type", "Date", "Code", "State", "Description"}, 0);
        controller.loadTable(table, drive);
        assertEquals(2, table.getRowCount());
        // The row order is not fixed, so the fault row is located by its position "001".
        int fault = "001".equals(table.getValueAt(0, 0)) ? 0 : 1;
        // A type of 1 is expected as FAULT, and the type 0 in the other entry as ALARM.
        assertEquals(AbstractLogController.LOG_TYPE.FAULT, table.getValueAt(fault, 1));
        assertEquals("0022", table.getValueAt(fault, 3));
        assertEquals("DC link overvoltage", table.getValueAt(fault, 5));
        assertEquals(AbstractLogController.LOG_TYPE.ALARM, table.getValueAt(1 - fault, 1));
        assertEquals("Stopped", table.getValueAt(1 - fault, 4));

        // entries read from the device mark the file modified, and saving writes the history
        log.setModified(true);
        log.getLookup().lookup(SaveCookie.class).save();
        assertFalse(log.isModified());
        // After saving, both entries are still in the file, so the save writes the full history.
        assertTrue(file.asText().contains("<failure_id>0046</failure_id>"));
        assertTrue(file.asText().contains("<failure_description>DC link overvoltage</failure_description>"));
    }
}
