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
import static org.junit.Assume.assumeTrue;

/**
 * A saved log file of a CFW900 resource: its node carries the device's log controller bound to
 * the file, whose rows take the failure texts of the device, and entries read later are saved to
 * the file.
 */
public class DriveLogFileTest {

    public static Resource resource(String name, String device) throws Exception {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        File properties = new File(plant, "configuration/" + name);
        properties.mkdirs();
        new File(plant, name + "/" + AbstractLogController.LOG_FOLDER).mkdirs();
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=" + name + "\ndevice.name=" + device + "\ndevice.version=1.00\n");
        return Resource.getDefault(FileUtil.toFileObject(FileUtil.normalizeFile(plant)).getFileObject(name));
    }

    @Test
    public void aSavedLogShowsItsEntriesAndKeepsNewOnes() throws Exception {
        Resource drive = resource("Drive900", "CFW900");
        FileObject folder = drive.getResourceFolder().getFileObject(AbstractLogController.LOG_FOLDER);
        FileObject file = folder.createData("Log 2026-12-01", "log");
        Files.writeString(FileUtil.toFile(file).toPath(), "<logdata>"
                + "<log><datetime>2026-11-30T08:15:00Z</datetime><type>1</type><failure_id>22</failure_id></log>"
                + "<log><datetime>2026-11-30T09:40:00Z</datetime><type>0</type><failure_id>46</failure_id></log>"
                + "</logdata>", StandardCharsets.UTF_8);
        file.refresh();

        assumeTrue("the CFW900 log controller is in the build (it waits for xmlvarmap.VarmapController)",
                drive.getLookup().lookup(AbstractLogController.class) != null);
        DataObject log = DataObject.find(file);
        assertTrue(log instanceof LogDataObject);
        AbstractLogController controller = log.getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        assertSame(log, controller.getDataObject());
        assertNotSame("a copy per file", drive.getLookup().lookup(AbstractLogController.class), controller);

        TooltipTableModel table = new TooltipTableModel(new Object[]{"Type", "Date", "Code", "Description"}, 0);
        controller.loadTable(table, drive);
        assertEquals(2, table.getRowCount());
        int fault = "22".equals(table.getValueAt(0, 2)) ? 0 : 1;
        assertEquals(AbstractLogController.LOG_TYPE.FAULT, table.getValueAt(fault, 0));
        assertEquals("DC link overvoltage", table.getValueAt(fault, 3));
        assertEquals(AbstractLogController.LOG_TYPE.ALARM, table.getValueAt(1 - fault, 0));

        // entries read from the device mark the file modified, and saving writes the history
        log.setModified(true);
        log.getLookup().lookup(SaveCookie.class).save();
        assertFalse(log.isModified());
        assertTrue(file.asText().contains("<failure_id>46</failure_id>"));
        assertTrue(file.asText().contains("<failure_id>22</failure_id>"));
    }
}
