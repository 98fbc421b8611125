/*
 * Opens a drive's parameter file through its UserParameterController and checks the table the
 * controller builds, as a user editing it in the editor would see it. The file written in advance
 * hides one group and sets P0101 to the raw value 70. The test checks in turn the displayed value,
 * the hidden group, range checks, an edit that marks the DataObject modified, a control parameter
 * enabling another row, and a group read that sends only a read request. Saving through the
 * SaveCookie must then write the edit, keep the hidden group and clear the modified flag. Every
 * table access runs on the event thread.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.awt.EventQueue;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTableModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTablePanel;

import org.junit.Test;
import org.openide.cookies.OpenCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * A parameter file of a drive opened in its editor's model: the table shows the device's
 * parameters with the file's values, hides the groups the file hides, refuses a value out of
 * range, and saves an edit; the control parameter enables the rows it controls.
 */
public class ParameterFileTest {

    @Test
    public void aFileIsEditedAndSaved() throws Exception {
        Resource drive = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"));
        FileObject file = drive.getResourcePropertiesFolder().createData("Parameters", "xpr");
        try (OutputStream out = file.getOutputStream()) {
            // userValue="70" is raw; with one decimal digit the row shows "7.0". Hiding G_SPEED
            // removes its rows, P0133 among them, from the table.
            out.write(("<user_parameters><user_hidden_group groupId=\"G_SPEED\"/>"
                    + "<user_parameter parameterRef=\"P0101\" userValue=\"70\"/></user_parameters>").getBytes(StandardCharsets.UTF_8));
        }
        DataObject dataObject = DataObject.find(file);
        assertTrue(dataObject instanceof ParameterDataObject);
        assertNotNull(dataObject.getLookup().lookup(OpenCookie.class));
        ParameterDataNode.UserParameterController controller = dataObject.getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class);
        // isMainParameter is expected to be true because no other parameter file of the resource
        // exists yet.
        assertTrue("the first file of the resource is its main one", controller.isMainParameter(file));

        EventQueue.invokeAndWait(() -> {
            controller.load();
            ParameterTableModel table = controller.getComponent().getTableModel();
            RowModel deceleration = row(table, "P0101");
            assertEquals("7.0", deceleration.getUser());
            assertNull("the speed limits are hidden", row(table, "P0133"));
            assertFalse(deceleration.checkValidity("2000").isValid());

            // "12.5" is entered in the USER column and must be saved as the raw value 125.
            table.setValueAt("12.5", table.getIndex(deceleration), RowModel.COLUMN.USER.ordinal());
            assertTrue(dataObject.isModified());

            RowModel ratedSpeed = row(table, "P0402");
            int column = RowModel.COLUMN.USER.ordinal();
            // The rated-speed row follows control parameter P0202. While P0202 selects V/f its
            // cell is read-only, and choosing "Sensorless vector" by name makes it editable.
            assertFalse("V/f control disables the rated speed", table.isCellEditable(table.getIndex(ratedSpeed), column));
            RowModel control = row(table, "P0202");
            table.setValueAt("Sensorless vector", table.getIndex(control), column);
            assertTrue(table.isCellEditable(table.getIndex(ratedSpeed), column));

            // the read of a group asks for a read of its rows, not a write
            List<String> requests = new ArrayList<>();
            // The panel reports requests as property changes, so recording their names shows which
            // request the group action sent.
            controller.getComponent().addPropertyChangeListener(e -> requests.add(e.getPropertyName()));
            Node root = controller.getComponent().getExplorerManager().getRootContext();
            // The first action of the root group node is expected to read its rows, and must send
            // only PROP_READ_ROWS.
            root.getActions(false)[0].actionPerformed(null);
            assertEquals(Arrays.asList(ParameterTablePanel.PROP_READ_ROWS), requests);
        });
        // Saving runs outside the event thread, once the edit has been made.
        dataObject.getLookup().lookup(SaveCookie.class).save();
        assertTrue(file.asText().contains("<user_parameter parameterRef=\"P0101\" userValue=\"125\"/>"));
        assertTrue(file.asText().contains("<user_hidden_group groupId=\"G_SPEED\"/>"));
        assertFalse(dataObject.isModified());
    }

    /**
     * Returns the first row with the given parameter id, or null when no row has it, which is how
     * a hidden group's parameter shows up.
     */
    private static RowModel row(ParameterTableModel table, String id) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getRowModel(i).getParameterId().equals(id)) {
                return table.getRowModel(i);
            }
        }
        return null;
    }
}
