/*
 * Before each test, the StandInLink device starts as a PLC300, and the
 * CommunicationSupportProvider is taken from Line1's ModbusFileManagerProvider. One test moves a
 * block of memory through writeData and readData and compares it with the device's own memory. The
 * other drives the card operations in order: open and create a directory, write and read a file
 * with SDFileWriter and SDFileReader, list it, read its status, rename it, then delete the file
 * and the directory.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.List;
import java.util.stream.Collectors;

import net.pelmevia.standin.StandInDevice;
import net.pelmevia.wcomm.modbus.util.SDCardFileObject;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDCardFileStatusStruct;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileReader;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileWriter;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Memory and memory-card access of a PLC300 resource's link, as the file manager and the
 * connection use it, against the stand-in device.
 */
public class DeviceAccessTest {

    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * The device started for the current test, used to check what reached its memory.
     */
    private StandInDevice device;
    private CommunicationSupportProvider provider;

    @Before
    public void startDevice() throws Exception {
        device = link.start("PLC300", "2.10");
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        provider = line1.getLookup().lookup(ModbusFileManagerProvider.class).getCommunicationSupportProvider();
    }

    @Test
    public void memoryLargerThanAFrameIsWrittenAndReadBack() {
        // 1000 bytes, each i * 7 cut to a byte, so a chunk written at the wrong offset would break
        // the comparison.
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // The length is given in bits, 1000 * 8 = 8000, which still fits a short; the data starts
        // at byte offset 16 of area 3.
        assertEquals(CommunicationSupportProvider.Status.OK, provider.writeData((short) 3, 16, (short) (data.length * 8), (byte) 0, data));
        // The bytes land at offsets 16 to 1015 of the device's area 3, hence the copy from 16 up
        // to, but not including, 1016.
        assertArrayEquals(data, java.util.Arrays.copyOfRange(device.getMemory(3, 0), 16, 1016));
        CommunicationSupportProvider.ReadResult read = provider.readData((short) 3, 16, (short) (data.length * 8), (byte) 0);
        assertEquals(CommunicationSupportProvider.Status.OK, read.getStatus());
        assertArrayEquals(data, read.getResult());
    }

    @Test
    public void cardFilesAreWrittenListedReadRenamedAndDeleted() throws Exception {
        // Values i cut to a byte, so bytes from index 256 on repeat the sequence.
        byte[] content = new byte[450];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Opening a directory that does not exist yet reports ILLEGAL_ADDRESS.
        assertEquals(CommunicationSupportProvider.Status.ILLEGAL_ADDRESS, provider.openDir("\\LOGS"));
        assertEquals(CommunicationSupportProvider.Status.OK, provider.createDir("\\LOGS"));
        assertEquals(CommunicationSupportProvider.Status.OK, provider.openDir("\\LOGS"));

        // The writer takes the full path and the bare name; run is called directly, so the
        // transfer finishes on this thread and leaves its result in getSendStatus.
        SDFileWriter writer = new SDFileWriter(provider, "\\LOGS\\A.BIN", "A.BIN", content);
        writer.run();
        assertEquals(CommunicationSupportProvider.Status.OK, writer.getSendStatus());
        assertEquals(List.of("A.BIN"), provider.readDir().getArrFileNameOrDirName().stream()
                .map(SDCardFileObject::getFileName).collect(Collectors.toList()));
        SDCardFileStatusStruct status = new SDCardFileStatusStruct();
        // SDCardFileStatusStruct decodes the raw status bytes, and the size it reports must equal
        // the 450 bytes written.
        status.setByteBuffer(provider.readFileStatus("A.BIN").getResult());
        assertEquals(450, status.getFileSize());

        SDFileReader reader = new SDFileReader(provider, "\\LOGS\\A.BIN", "A.BIN");
        reader.run();
        assertArrayEquals(content, reader.getReceiveFileData());

        // The rename uses bare names inside the open \LOGS directory.
        assertEquals(CommunicationSupportProvider.Status.OK, provider.renameFileOrDir("A.BIN", "B.BIN"));
        // Back at the root, deleting \LOGS while it still holds B.BIN reports ILLEGAL_ADDRESS.
        assertEquals(CommunicationSupportProvider.Status.OK, provider.openDir(""));
        assertEquals(CommunicationSupportProvider.Status.ILLEGAL_ADDRESS, provider.deleteDir("\\LOGS"));
        assertEquals(CommunicationSupportProvider.Status.OK, provider.deleteFile("\\LOGS\\B.BIN"));
        assertEquals(CommunicationSupportProvider.Status.OK, provider.deleteDir("\\LOGS"));
        // After both deletes, the root listing is empty.
        assertTrue(provider.readDir().getArrFileNameOrDirName().isEmpty());

        // Reading a file that no longer exists yields no data, so getReceiveFileData returns null.
        SDFileReader missing = new SDFileReader(provider, "\\LOGS\\B.BIN", "B.BIN");
        missing.run();
        assertNull(missing.getReceiveFileData());
    }
}
