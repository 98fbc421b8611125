/*
 * One test covers the alarm table end to end. Creating the resource's alarm nodes makes the table
 * file in the resource properties folder. Its controller is then taken from the node delegate's
 * lookup, loaded on the event thread and given one row through the panel's table model, then saved
 * through the SaveCookie. The result is checked both in the file text and in the controller's
 * alarm model.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.project;

import java.awt.EventQueue;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.TextVariable;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.AlarmTableDataObject;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel.AlarmMainPanel;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * The alarm table of a PLC300 resource: made empty with the resource's node, rows edited in its
 * panel are saved and read back by the controller the compiler uses.
 */
public class AlarmTableTest {

    @Test
    public void rowsEditedInTheTableAreSavedAndReadByTheCompilersController() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        // createNodes is called for its effect of making the file that the next line looks up; its
        // result is only checked to be non-null.
        assertNotNull(new AlarmNodeFactory().createNodes(line1));
        FileObject file = line1.getResourcePropertiesFolder().getFileObject(AlarmTableDataObject.FILE_NAME);
        DataObject dataObject = DataObject.find(file);
        AbstractAlarmController controller = dataObject.getNodeDelegate().getLookup().lookup(AbstractAlarmController.class);
        assertTrue(controller.getAlarm().getRows().isEmpty());

        EventQueue.invokeAndWait(() -> {
            controller.load();
            AlarmMainPanel panel = (AlarmMainPanel) controller.getComponent();
            TextVariable text = new TextVariable();
            text.setText("T={0}C");
            text.setTextVariableOption(true);
            text.setVariable("TEMP");
            text.setLength(3);
            // The row's cells are, in order: the alarm name, its edge, a text, a TextVariable that
            // puts TEMP with length 3 into the text, and a Boolean flag.
            panel.getTableModel().addRow(new Object[]{"ALARM1", AlarmMainPanel.EDGE.FALLING, "HOT", text, Boolean.TRUE});
            panel.setNumberOfFiles(4);
        });
        // The file is marked modified so that a SaveCookie is offered, and saving is expected to
        // clear the flag again.
        dataObject.setModified(true);
        dataObject.getLookup().lookup(SaveCookie.class).save();
        assertFalse(dataObject.isModified());

        assertTrue(file.asText().contains("ALARM1"));
        assertEquals("FALLING", controller.getAlarm().getRows().get(0).getTransition());
        // The transition is stored as the edge's name, so valueOf maps it onto the controller's
        // EDGE, where FALLING has ordinal 1.
        assertEquals(1, AbstractAlarmController.EDGE.valueOf(controller.getAlarm().getRows().get(0).getTransition()).ordinal());
        // The panel took the count as an int, 4, and the alarm model holds it as the string "4".
        assertEquals("4", controller.getAlarm().getNumberOfFiles());
    }
}
