/*
 * Builds a PLC300 1.70 resource, starts a matching device with the StandInLink rule, and downloads
 * the work folder with DownloadAllAction.downloadResource through the download providers of the
 * resource's lookup. Each provider with a binary is then checked byte by byte against the device's
 * memory at its section and address. The download status keys must be set, and only after the
 * download can the connection connect, run and stop the program.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelmevia.standin.StandInDevice;
import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.ProgramControlConnectionImp;
import net.pelmevia.wps.wpscommunicationsupport.StandInLink;
import net.pelmevia.wps.wpsconfigurationprojectsupport.actions.DownloadAllAction;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsutilities.LogTest;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * A PLC300 1.70 resource built by its compiler, downloaded through the download providers of its
 * lookup to the stand-in device, then connected, run and stopped.
 */
public class DownloadPlc300Test {

    /**
     * As a JUnit rule, the link is set up before the test method and torn down after it.
     */
    @Rule
    public final StandInLink link = new StandInLink();

    @Test
    public void builtResourceIsDownloadedThenConnectsRunsAndStops() throws Exception {
        Resource line1 = BuildPlc300Test.resource("Setpoint");
        Compiler_PLC300 compiler = (Compiler_PLC300) line1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        assertEquals(LogTest.Recorder.ERR.toString(), 0, compiler.getAnaliser().getNumberOfErrors());
        // Device and version match the resource's properties and the Download info below.
        StandInDevice device = link.start("PLC300", "1.70");
        ProgramControlConnectionImp connection = (ProgramControlConnectionImp) line1.getLookup().lookup(AbstractConnection.class);
        // Before a download the resource's connection cannot be opened.
        assertFalse("not downloaded yet", connection.canConnect());

        Download info = new Download();
        info.setDevice("PLC300");
        info.setVersion("1.70");
        // The providers are copied into a list, since the loop below goes over the same providers
        // after the download.
        List<DownloadProvider> providers = new ArrayList<>(line1.getLookup().lookupAll(DownloadProvider.class));
        assertTrue(DownloadAllAction.downloadResource(info, line1.getResourceWorkFolder(), providers, List.of(),
                line1.getLookup().lookup(CommunicationSupportProvider.class)));

        List<String> downloaded = new ArrayList<>();
        for (DownloadProvider provider : providers) {
            FileObject bin = provider.getBinFile();
            // Providers without a binary write nothing to memory and are skipped.
            if (bin != null) {
                byte[] section = device.getMemory(0xFFFF, provider.getSection());
                byte[] bytes = bin.asBytes();
                // The binary must appear at the provider's address in its section: with address 16
                // and 100 bytes, bytes 16 to 115 are compared.
                assertArrayEquals(bin.getNameExt(), bytes, Arrays.copyOfRange(section, provider.getAddress(), provider.getAddress() + bytes.length));
                downloaded.add(bin.getNameExt());
            }
        }
        assertTrue(downloaded.toString(), downloaded.containsAll(List.of("ladder.bin", "retain.bin", "volatile.bin", "info.bin")));
        // The download must have set the task, ladder, volatile and retain keys to the DOWNLOAD
        // status.
        assertTrue(line1.getProperties().verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{
            ResourceProperties.KEY.TASK, ResourceProperties.KEY.LADDER, ResourceProperties.KEY.VOLATILE, ResourceProperties.KEY.RETAIN}));

        connection.connect();
        assertTrue(connection.isConnected());
        // Run and stop each return true on success, and the status read back confirms each change.
        assertTrue(connection.runProgram());
        assertEquals(AbstractConnection.ProgramStatus.RUN, connection.readProgramStatus());
        assertTrue(connection.stopProgram());
        assertEquals(AbstractConnection.ProgramStatus.STOP, connection.readProgramStatus());
        connection.disconnect();
    }
}
