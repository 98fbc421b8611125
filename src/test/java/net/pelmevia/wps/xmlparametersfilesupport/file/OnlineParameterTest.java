package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTableModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTablePanel;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * With the drive connected to the stand-in device, a parameter's value is written to its Modbus
 * register and read back from it, and the monitored column follows the device.
 */
public class OnlineParameterTest {

    /**
     * The rule has to be public for JUnit, and connectedDrive starts it with the device and
     * firmware the drive expects.
     */
    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * P0100 has one decimal digit, so "12.5" is written to register 100 as the raw value 125. The
     * raw value 200 put there directly then reads back as "20.0", and monitoring must show the
     * same value.
     */
    @Test
    public void aValueIsWrittenAndReadBack() throws Exception {
        Resource drive = connectedDrive();
        AbstractConnection connection = drive.getLookup().lookup(AbstractConnection.class);
        CommunicationSupportProvider provider = connection.getCommunicationSupportProvider();
        ParameterDataNode.UserParameterController controller = parameterFile(drive);
        // The rows are collected into a list because the lambda can only capture effectively final
        // variables. That list is also the new value of each request event.
        List<RowModel> rows = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            controller.load();
            ParameterTableModel table = controller.getComponent().getTableModel();
            for (int i = 0; i < table.getRowCount(); i++) {
                if (table.getRowModel(i).getParameterId().equals("P0100")) {
                    rows.add(table.getRowModel(i));
                }
            }
            rows.get(0).setUser("12.5");
        });
        RowModel acceleration = rows.get(0);

        // The controller receives the panel's write-rows request directly. The write reaches the
        // device asynchronously, which is why register polls for the value.
        controller.propertyChange(new PropertyChangeEvent(controller.getComponent(), ParameterTablePanel.PROP_WRITE_ROWS, null, new ArrayList<>(rows)));
        assertEquals(125, register(provider, 100, 125));

        // Two bytes, low byte first: 200 and 0 make the raw value 200, that is 20.0 at one decimal
        // digit.
        provider.writeRegisters(100, new byte[]{(byte) 200, 0});
        controller.propertyChange(new PropertyChangeEvent(controller.getComponent(), ParameterTablePanel.PROP_READ_ROWS, null, new ArrayList<>(rows)));
        // This loop waits up to 50 × 100 ms for the read to update the row's raw value before the
        // displayed text is checked.
        for (int i = 0; i < 50 && acceleration.getUserValueImp().getUserValue().getValue() != 200; i++) {
            Thread.sleep(100);
        }
        assertEquals("20.0", acceleration.getUser());

        // the rows on screen are watched (the panel tells which; this one is not shown)
        EventQueue.invokeAndWait(() -> controller.setMonitoring(true));
        // The old value is an empty list and the new value holds the rows to watch, so the
        // controller sees P0100 as newly added to the monitored set.
        controller.propertyChange(new PropertyChangeEvent(controller.getComponent(), ParameterTablePanel.PROP_MONITORING_ROWS_UPDATE, new ArrayList<>(), new ArrayList<>(rows)));
        for (int i = 0; i < 50 && !"20.0".equals(acceleration.getMonitoring()); i++) {
            Thread.sleep(100);
        }
        assertEquals("the monitored column shows the device's value", "20.0", acceleration.getMonitoring());
        connection.disconnect();
    }

    /**
     * The raw values are put into the device first. Reading all parameters must copy them into the
     * file model: 88,0 gives 88 and 0xBC,1 gives 188 + 256 = 444.
     */
    @Test
    public void allParametersAreReadIntoTheFile() throws Exception {
        Resource drive = connectedDrive();
        AbstractConnection connection = drive.getLookup().lookup(AbstractConnection.class);
        connection.getCommunicationSupportProvider().writeRegisters(100, new byte[]{88, 0});
        connection.getCommunicationSupportProvider().writeRegisters(133, new byte[]{(byte) 0xBC, 1});
        ParameterDataNode.UserParameterController controller = parameterFile(drive);

        // as File > Export Data reads them: load, read all, store
        EventQueue.invokeAndWait(() -> {
            controller.load();
            controller.readAllParameters();
            controller.store();
        });
        Map<String, Long> values = new HashMap<>();
        // Maps each parameterRef to its stored userValue, so the check does not depend on the
        // order of the parameters in the file.
        controller.getUserParameters().getUserParameter().forEach(p -> values.put(p.getParameterRef(), p.getUserValue()));
        assertEquals(Long.valueOf(88), values.get("P0100"));
        assertEquals(Long.valueOf(444), values.get("P0133"));
        connection.disconnect();
    }

    /** @return Drive1 of the plant, connected to a stand-in CFW300 4.20 */
    private Resource connectedDrive() throws Exception {
        link.start("CFW300", "4.20");
        Resource drive = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"));
        drive.getLookup().lookup(AbstractConnection.class).connect();
        return drive;
    }

    /** @return the controller of a new, empty parameter file of the resource */
    private static ParameterDataNode.UserParameterController parameterFile(Resource drive) throws Exception {
        FileObject file = drive.getResourcePropertiesFolder().createData("Parameters", "xpr");
        try (OutputStream out = file.getOutputStream()) {
            // An empty root element, so the file parses and its table starts from the device's
            // definitions.
            out.write("<user_parameters/>".getBytes(StandardCharsets.UTF_8));
        }
        return DataObject.find(file).getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class);
    }

    /** @return the register's value once it is the one expected, or after a few seconds */
    private static int register(CommunicationSupportProvider provider, int address, int expected) throws InterruptedException {
        int value = -1;
        for (int i = 0; i < 50 && value != expected; i++) {
            Thread.sleep(100);
            byte[] bytes = provider.readRegisters(address, 1, false).getResult();
            // Little-endian decoding: bytes {125, 0} give 125 | (0 << 8) = 125. Masking with 0xFF
            // stops Java's signed bytes from going negative.
            value = bytes == null ? -1 : (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
        }
        return value;
    }
}
