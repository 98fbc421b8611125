/*
 * Each test builds a plant, starts the StandInLink rule's device with a model and version, and
 * looks up an AbstractConnection in a resource's lookup; most tests cast it to
 * ProgramControlConnectionImp. A connection has to be connected before it runs, stops or deletes a
 * program, and readProgramStatus reports the state the last command left. Several cases end with
 * connect returning normally and isConnected false: missing DOWNLOAD statuses, a device of another
 * model at the link, or a stopped device.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.OnlineProgramTransfer;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;

import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * Connect, program control and a silent device, through the connections that the resource lookup
 * gives a PLC300 and a CFW300 resource, against the stand-in device on a free loopback port.
 */
public class ConnectionTest {

    /**
     * Each test instance has its own rule field; start returns the device, whose stop silences it.
     */
    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * Builds a new plant and returns the resource of the named folder.
     */
    private static Resource resource(String name) throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        return Resource.getDefault(plant.getFileObject(name));
    }

    @Test
    public void plc300ConnectsRunsAndStops() throws Exception {
        Resource line1 = resource("Line1");
        link.start("PLC300", "2.10.3");
        // These four statuses are set to DOWNLOAD before connecting; the next test leaves them
        // unset and expects no connection.
        for (ResourceProperties.KEY key : new ResourceProperties.KEY[]{ResourceProperties.KEY.TASK,
            ResourceProperties.KEY.LADDER, ResourceProperties.KEY.VOLATILE, ResourceProperties.KEY.RETAIN}) {
            line1.getProperties().setKey(key, ResourceProperties.STATUS.DOWNLOAD);
        }
        ProgramControlConnectionImp connection = (ProgramControlConnectionImp) line1.getLookup().lookup(AbstractConnection.class);

        connection.connect();
        assertTrue(connection.isConnected());
        // Once connected, the online commands appear in the connection's lookup, and a
        // ConnectionProvider appears in the resource node's lookup.
        assertNotNull("the online commands", connection.getLookup().lookup(OnlineProgramTransfer.class));
        assertNotNull("published with the resource's node", line1.getNodeDelegate().getLookup().lookup(ConnectionProvider.class));
        assertTrue(connection.runProgram());
        assertEquals(AbstractConnection.ProgramStatus.RUN, connection.readProgramStatus());
        assertTrue(connection.stopProgram());
        assertEquals(AbstractConnection.ProgramStatus.STOP, connection.readProgramStatus());

        // Stopping through the provider disconnects and removes the provider from both lookups, so
        // both lookups return null afterwards.
        connection.getLookup().lookup(ConnectionProvider.class).stopConnection();
        assertFalse(connection.isConnected());
        assertNull(connection.getLookup().lookup(ConnectionProvider.class));
        assertNull(line1.getNodeDelegate().getLookup().lookup(ConnectionProvider.class));
    }

    @Test
    public void plc300NotDownloadedDoesNotConnect() throws Exception {
        Resource line1 = resource("Line1");
        // No status is set to DOWNLOAD here; connect does not throw, and only isConnected shows
        // the outcome.
        link.start("PLC300", "2.10");
        AbstractConnection connection = line1.getLookup().lookup(AbstractConnection.class);

        connection.connect();
        assertFalse(connection.isConnected());
    }

    @Test
    public void cfw300RunsStopsAndDeletesItsProgram() throws Exception {
        Resource drive1 = resource("Drive1");
        link.start("CFW300", "4.20");
        ProgramControlConnectionImp connection = (ProgramControlConnectionImp) drive1.getLookup().lookup(AbstractConnection.class);

        connection.connect();
        assertTrue(connection.isConnected());
        assertTrue(connection.runProgram());
        assertEquals(AbstractConnection.ProgramStatus.RUN, connection.readProgramStatus());
        assertTrue(connection.stopProgram());
        assertEquals(AbstractConnection.ProgramStatus.STOP, connection.readProgramStatus());
        // Deletion is offered as a DeleteResource in the connection's lookup, and afterwards the
        // status reads DELETE.
        connection.getLookup().lookup(ProgramControlConnectionImp.DeleteResource.class).deleteResource();
        assertEquals(AbstractConnection.ProgramStatus.DELETE, connection.readProgramStatus());
        connection.disconnect();
    }

    @Test
    public void plc200ProgramIsControlledThroughItsRegisters() throws Exception {
        Resource line1 = resource("Line1");
        // Line2 is built by hand: a properties folder beside Line1's holds a resource.properties
        // naming a PLC200 with LADDER at COMPILE, and the work folder gets an empty ladder.bin.
        FileObject properties = line1.getResourcePropertiesFolder().getParent().createFolder("Line2");
        try (var out = properties.createData("resource.properties").getOutputStream()) {
            out.write("resource.name=Line2\ndevice.name=PLC200\ndevice.version=1.00\nstatus.LADDER=COMPILE\n".getBytes());
        }
        Resource line2 = Resource.getDefault(line1.getResourceFolder().getParent().createFolder("Line2"));
        line2.getResourceWorkFolder().createData("ladder.bin");
        link.start("PLC200", "1.00");
        ProgramControlConnectionImp connection = (ProgramControlConnectionImp) line2.getLookup().lookup(AbstractConnection.class);

        connection.connect();
        assertTrue(connection.isConnected());
        assertTrue(connection.runProgram());
        assertEquals(AbstractConnection.ProgramStatus.RUN, connection.readProgramStatus());
        // For the PLC200, deleteResource is called on the connection itself rather than through
        // the lookup.
        connection.deleteResource();
        assertEquals(AbstractConnection.ProgramStatus.DELETE, connection.readProgramStatus());
        connection.disconnect();
    }

    @Test
    public void anotherDeviceAtTheLinkIsRefused() throws Exception {
        Resource drive1 = resource("Drive1");
        link.start("PLC300", "2.10");
        AbstractConnection connection = drive1.getLookup().lookup(AbstractConnection.class);

        // Drive1 is paired with a CFW300 elsewhere; with a PLC300 at the link the identity check
        // returns false, and connect does not open the connection.
        assertFalse(connection.isSameDeviceConnected(false));
        connection.connect();
        assertFalse(connection.isConnected());
    }

    @Test
    public void aSilentDeviceDoesNotAnswer() throws Exception {
        Resource drive1 = resource("Drive1");
        // The device is stopped right after it starts, so nothing answers on the link.
        link.start("CFW300", "4.20").stop();
        ProgramControlConnectionImp connection = (ProgramControlConnectionImp) drive1.getLookup().lookup(AbstractConnection.class);
        List<String> identification = new ArrayList<>();

        // Reading the comm status directly gives NO_RESPONSE, whose message says the device does
        // not answer.
        assertEquals(CommunicationSupportProvider.CommStatus.NO_RESPONSE,
                connection.getCommunicationSupportProvider().readDeviceCommStatus(identification, null, null));
        assertTrue(CommunicationSupportProvider.getCommStatusMessage(CommunicationSupportProvider.CommStatus.NO_RESPONSE)
                .contains("does not answer"));
        connection.connect();
        assertFalse(connection.isConnected());
        // With no connection, runProgram returns false and the status reads ERROR.
        assertFalse(connection.runProgram());
        assertEquals(AbstractConnection.ProgramStatus.ERROR, connection.readProgramStatus());
    }
}
