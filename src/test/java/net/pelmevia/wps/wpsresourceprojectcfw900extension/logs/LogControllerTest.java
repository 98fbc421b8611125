/*
 * Takes a CFW900 resource from DriveLogFileTest.resource and checks three things: its lookup holds
 * this package's LogController, a log file it creates opens with that controller type through the
 * file's data object, and save writes back what load read. The second test shows prepareLog with a
 * date that is not in DDMM form.
 */
package net.pelmevia.wps.wpsresourceprojectcfw900extension.logs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsfilesupport.file.DriveLogFileTest;

import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A CFW900 resource's logs are kept by its own log controller: a new log file opens with it and
 * keeps its entries when saved.
 */
public class LogControllerTest {

    @Test
    public void aCfw900LogFileOpensWithItsController() throws Exception {
        Resource drive = DriveLogFileTest.resource("Inverter", "CFW900");
        assertTrue(drive.getLookup().lookup(AbstractLogController.class) instanceof LogController);
        File file = new File(FileUtil.toFile(drive.getResourceFolder()), AbstractLogController.LOG_FOLDER + "/Log.log");
        // newEmpty creates the file under LOG_FOLDER; the test then puts one entry into it
        // directly.
        assertTrue(drive.getLookup().lookup(AbstractLogController.class).newEmpty(file));
        Files.writeString(file.toPath(), "<logdata><log><datetime>2026-12-16T10:13:00Z</datetime><type>1</type>"
                + "<failure_id>22</failure_id></log></logdata>", StandardCharsets.UTF_8);
        // The refresh lets the file system see the text written outside it before DataObject.find
        // reads the file.
        FileUtil.toFileObject(file).refresh();

        LogController controller = (LogController) DataObject.find(FileUtil.toFileObject(file)).getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        controller.load();
        // The file is emptied on disk after load, so an entry found after save can only come from
        // what the controller holds in memory.
        Files.writeString(file.toPath(), "", StandardCharsets.UTF_8);
        controller.save();
        assertTrue(FileUtil.toFileObject(file).asText(), FileUtil.toFileObject(file).asText().contains("<failure_id>22</failure_id>"));
    }

    @Test
    public void aTwoDigitDayAndMonthGivesAnEntryWithoutDate() {
        // The day and month come as the two digits 12 instead of four DDMM digits such as 1612,
        // and the entry is built with a null date.
        assertNull(new LogController().prepareLog(1, "22", "12", "2026", "1013").getDatetime());
    }
}
