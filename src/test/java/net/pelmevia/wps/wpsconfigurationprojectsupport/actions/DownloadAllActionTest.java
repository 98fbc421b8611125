/*
 * Runs DownloadAllAction.downloadResource against the device started by the StandInLink rule,
 * which also points the gateway port setting at that device. Each test writes binaries into the
 * Line1 resource's work folder and describes them with the nested Binary provider. It then reads
 * the device memory and card files back through the same CommunicationSupportProvider. Binary
 * keeps the order of download() calls in a static list shared by all instances, and records the
 * result reported for each binary. The download goes ahead only when the Download record names the
 * device that the started device reports.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelmevia.standin.StandInDevice;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileReader;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.SDCardDownloadProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * The download of binaries and card files to the stand-in device, as Download All and the import
 * of an application archive run it.
 */
public class DownloadAllActionTest {

    /**
     * After each test, this rule stops the device and removes the port setting.
     */
    @Rule
    public final StandInLink link = new StandInLink();

    private StandInDevice device;
    private CommunicationSupportProvider provider;
    private FileObject work;

    @Before
    public void start() throws Exception {
        // The device reports PLC300 version 2.10, which are the values info() puts into the
        // Download record.
        device = link.start("PLC300", "2.10");
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        // The provider comes from the resource's lookup and reaches the device through the port
        // that start wrote.
        provider = line1.getLookup().lookup(CommunicationSupportProvider.class);
        work = line1.getResourceWorkFolder();
    }

    /**
     * Writes size bytes where byte i is i plus the length of the name, truncated to a byte, so
     * files with different names differ. For "ladder.bin" (10 characters), byte 0 is 10 and byte
     * 250 is (byte) 260 = 4.
     */
    private FileObject bin(String name, int size) throws Exception {
        FileObject file = work.createData(name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i + name.length());
        }
        try (var out = file.getOutputStream()) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The version always matches the started device; only the device name varies between tests.
     */
    private static Download info(String device) {
        Download info = new Download();
        info.setDevice(device);
        info.setVersion("2.10");
        return info;
    }

    @Test
    public void binariesGoToTheirSectionsInOrderAndCardFilesToTheirFolder() throws Exception {
        // The ladder binary goes to section 5 at address 0x100, with download order 2 and no
        // ranges. The retain binary has order 1 and a single range from 100 to 200.
        Binary ladder = new Binary(bin("ladder.bin", 9000), 5, 0x100, 2, null);
        Binary retain = new Binary(bin("retain.bin", 300), 4, 0, 1, List.of(new int[]{100, 200}));
        FileObject screen = bin("screen.bin", 700);
        SDCardDownloadProvider card = new SDCardDownloadProvider() {
            @Override
            public FileObject[] getFiles() {
                return new FileObject[]{screen};
            }

            @Override
            public String getSDCardFolderName() {
                return "SCREENS";
            }
        };

        // Returns true once every binary and card file has been written.
        assertTrue(DownloadAllAction.downloadResource(info("PLC300"), work, List.of(ladder, retain), List.of(card), provider));

        // retain (order 1) is downloaded before ladder (order 2), even though the list passes
        // ladder first.
        assertEquals(List.of("retain.bin", "ladder.bin"), Binary.order);
        assertTrue(ladder.result && retain.result);
        // The 9000 bytes of ladder land at offset 0x100 of section 5.
        byte[] section5 = device.getMemory(0xFFFF, 5);
        assertArrayEquals(ladder.file.asBytes(), Arrays.copyOfRange(section5, 0x100, 0x100 + 9000));
        byte[] section4 = device.getMemory(0xFFFF, 4);
        // With the range [100, 200], only bytes 100 to 199 of the file are sent. The section is
        // therefore 200 bytes long, and the bytes before 100 stay zero.
        assertEquals("only the download range is written", 200, section4.length);
        assertArrayEquals(Arrays.copyOfRange(retain.file.asBytes(), 100, 200), Arrays.copyOfRange(section4, 100, 200));
        assertEquals(0, section4[99]);
        // Reads the card file back from the folder that getSDCardFolderName names, using a
        // backslash path.
        SDFileReader reader = new SDFileReader(provider, "\\SCREENS\\screen.bin", "screen.bin");
        reader.run();
        assertArrayEquals(screen.asBytes(), reader.getReceiveFileData());
    }

    @Test
    public void anotherDeviceGetsNothing() throws Exception {
        Binary ladder = new Binary(bin("ladder.bin", 50), 5, 0, 1, null);

        // PLC200 does not match the started PLC300, so false is returned, download() is never
        // called and section 5 stays empty.
        assertFalse(DownloadAllAction.downloadResource(info("PLC200"), work, List.of(ladder), List.of(), provider));
        assertFalse(ladder.downloaded);
        assertEquals(0, device.getMemory(0xFFFF, 5).length);
    }

    /** A binary of a memory section, as the memory-area providers describe one. */
    private static final class Binary implements DownloadProvider {

        /**
         * Static, and cleared by every constructor, so a test must build all of its Binary objects
         * before it calls downloadResource.
         */
        static final List<String> order = new ArrayList<>();
        final FileObject file;
        final byte section;
        final int address;
        final int downloadOrder;
        final List<int[]> ranges;
        /**
         * download() sets downloaded; result holds the flag passed to downloadResult.
         */
        boolean downloaded;
        boolean result;

        Binary(FileObject file, int section, int address, int downloadOrder, List<int[]> ranges) {
            this.file = file;
            this.section = (byte) section;
            this.address = address;
            this.downloadOrder = downloadOrder;
            this.ranges = ranges;
            order.clear();
        }

        @Override
        public boolean canDownload() {
            return true;
        }

        @Override
        public void download() {
            downloaded = true;
            order.add(file.getNameExt());
        }

        @Override
        public void downloadResult(boolean success) {
            result = success;
        }

        @Override
        public int getAddress() {
            return address;
        }

        @Override
        public byte getSection() {
            return section;
        }

        @Override
        public int getDownloadOrder() {
            return downloadOrder;
        }

        @Override
        public short getPouCallIndex() {
            return -1;
        }

        @Override
        public FileObject getBinFile() {
            return file;
        }

        @Override
        public Resource getResource() {
            return null;
        }

        /**
         * May be null, as it is for ladder; the first test shows that the whole file is then
         * written.
         */
        @Override
        public List<int[]> getDownloadRanges() {
            return ranges;
        }
    }
}
