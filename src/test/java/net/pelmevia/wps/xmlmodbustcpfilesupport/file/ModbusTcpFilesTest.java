/*
 * Checks that Modbus TCP profile (.xmt) and device (.xmd) files, found through the NetBeans
 * data-object layer, round-trip through their node controllers, and that a client folder's
 * controller validates and persists its cycle setting. Each file test writes raw XML into a fresh
 * temporary folder, resolves its DataObject, takes the controller from the node delegate and
 * drives load, store and save on the event thread before reading the file back as text. The tests
 * also cover a device saved without being loaded first and a file whose XML cannot be parsed. The
 * client test saves through one controller and reads the value back through a new one.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.device.ModbusTcpClientController;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A Modbus TCP profile file edited through its node's controller and saved, and a client's
 * settings, whose panel refuses a cycle that is no number.
 */
public class ModbusTcpFilesTest {

    /**
     * Each call makes a new temporary directory, so tests never see each other's files; the path
     * is normalized because FileUtil.toFileObject expects a normalized file.
     */
    private static File folder() throws Exception {
        return FileUtil.normalizeFile(Files.createTempDirectory("modbustcp").toFile());
    }

    /**
     * Searches only the container's direct children and returns the first text field in component
     * order, or null if none is a direct child; nested panels are not searched.
     */
    private static JTextField textField(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                return (JTextField) c;
            }
        }
        return null;
    }

    /**
     * Loads a profile whose type is the first option, switches it to the "other" type, names it
     * and saves. The test expects the saved XML to carry type="OTHER" and the entered
     * profile_name.
     */
    @Test
    public void aProfileIsEditedAndSaved() throws Exception {
        File file = new File(folder(), "Drive.xmt");
        Files.writeString(file.toPath(), "<modbus_tcp_profiles revision=\"1\" type=\"WEG\" device=\"CFW300\" firmware=\"4.20\"/>");
        DataObject dataObject = DataObject.find(FileUtil.toFileObject(file));
        assertTrue(dataObject instanceof ModbusTcpProfileDataObject);
        ModbusTcpProfileDataNode.ModbusTcpProfileController controller = ((ModbusTcpProfileDataNode) dataObject.getNodeDelegate()).getController();

        // Swing components are touched only on the event thread, and invokeAndWait also rethrows
        // assertion failures raised inside the lambda.
        EventQueue.invokeAndWait(() -> {
            controller.load();
            assertEquals("CFW300", controller.getComponent().getModbusTcpProfileTypeWeg().getSelectedDevice());
            ((JRadioButton) controller.getComponent().getComponent(2)).doClick();
            // The test relies on the name field being enabled only once the third child radio
            // button has been clicked.
            JTextField profileName = textField(controller.getComponent().getModbusTcpProfileTypeOther());
            assertTrue(profileName.isEnabled());
            profileName.setText("Pumps");
            // store copies the panel's fields into the model and save writes the model to the
            // file; without store, the edited name would not reach the XML.
            controller.store();
            controller.save();
        });
        String saved = Files.readString(file.toPath());
        assertTrue(saved, saved.contains("type=\"OTHER\"") && saved.contains("profile_name=\"Pumps\""));
    }

    /**
     * The controller is saved without load ever being called, and the test expects the settings
     * already in the file to survive that save.
     */
    @Test
    public void aDeviceSavedBeforeAnyReadKeepsItsSettings() throws Exception {
        File file = new File(folder(), "Pump.xmd");
        Files.writeString(file.toPath(), "<modbus_tcp_device name=\"Pump\" ip_address=\"10.0.0.5\" port=\"502\" unit_id=\"1\" timeout=\"1000\"/>");
        DataObject dataObject = DataObject.find(FileUtil.toFileObject(file));
        ((ModbusTcpDeviceDataNode) dataObject.getNodeDelegate()).getController().save();
        String saved = Files.readString(file.toPath());
        assertTrue(saved, saved.contains("name=\"Pump\"") && saved.contains("ip_address=\"10.0.0.5\""));
    }

    /**
     * The XML lacks its closing "/>", so it cannot be parsed. After load, store and save, the test
     * expects the bytes on disk to be exactly what was written.
     */
    @Test
    public void aDeviceFileThatCannotBeReadIsNotOverwritten() throws Exception {
        File file = new File(folder(), "Press.xmd");
        String broken = "<modbus_tcp_device name=\"Press\" ip_address=\"10.0.0.5\"";
        Files.writeString(file.toPath(), broken);
        DataObject dataObject = DataObject.find(FileUtil.toFileObject(file));
        ModbusTcpDeviceDataNode.ModbusTcpDeviceController controller = ((ModbusTcpDeviceDataNode) dataObject.getNodeDelegate()).getController();
        EventQueue.invokeAndWait(() -> {
            controller.load();
            controller.store();
            controller.save();
        });
        assertEquals(broken, Files.readString(file.toPath()));
    }

    /**
     * The client is a bare folder with no settings written in advance.
     */
    @Test
    public void aClientCycleThatIsNoNumberIsRefused() throws Exception {
        FileObject client = FileUtil.toFileObject(folder()).createFolder("ClientA");
        ModbusTcpClientController controller = new ModbusTcpClientController(client);
        EventQueue.invokeAndWait(() -> {
            JTextField cycle = textField((Container) controller.getComponent());
            // "12x" is not a whole number, so the controller must report itself invalid until the
            // text is a number such as "250".
            cycle.setText("12x");
            assertFalse(controller.isValid());
            cycle.setText("250");
            assertTrue(controller.isValid());
            controller.store();
            controller.save();
        });
        // A second controller built on the same folder reads the saved settings back, which proves
        // save persisted "cycle" and did not only keep it in memory.
        assertEquals("250", new ModbusTcpClientController(client).getClientModel().getProperty("cycle"));
    }
}
