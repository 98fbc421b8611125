/*
 * Connection of a CFW300 drive, whose SoftPLC program is run, stopped and deleted over two
 * holding registers: commands are written to register 98 (0 stop, 1 run, 2 delete) and the status
 * is read from register 99 (1 running; 0, 2, 3, 4 stopped; 5 deleted).
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.ProgramControlConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

/**
 * Found under the CFW300 4.20 application lookup path. createResourceLookup then gives each
 * resource its own connection.
 */
@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup")
public class Connection_CFW300 extends ProgramControlConnectionImp implements ResourceLookup {

    private static final int PARAM_CONFIG_REMOVE_START_STOP = 98;
    private static final int PARAM_STATUS_REMOVE_START_STOP = 99;

    @Override
    public ResourceLookup createResourceLookup() {
        // A fresh instance for each resource, so no connection state is shared between resources.
        Connection_CFW300 connection = new Connection_CFW300();
        connection.setResource(resource);
        return connection;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public boolean runProgram() {
        // True only when the register write reports OK; deleteResource ignores this result.
        return command(1);
    }

    @Override
    public boolean stopProgram() {
        return command(0);
    }

    @Override
    public void deleteResource() {
        command(2);
    }

    @Override
    public AbstractConnection.ProgramStatus readProgramStatus() {
        CommunicationSupportProvider.ReadResult result = getCommunicationSupportProvider()
                .readRegisters(PARAM_STATUS_REMOVE_START_STOP, 1, false);
        if (result.getStatus() != CommunicationSupportProvider.Status.OK) {
            return AbstractConnection.ProgramStatus.ERROR;
        }
        // Reads the first two bytes of the result as a little-endian short. For example, bytes 05
        // 00 give 5, which maps to DELETE. Any code not listed below maps to ERROR.
        switch (ByteBuffer.wrap(result.getResult()).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
            case 1:
                return AbstractConnection.ProgramStatus.RUN;
            case 0:
            case 2:
            case 3:
            case 4:
                return AbstractConnection.ProgramStatus.STOP;
            case 5:
                return AbstractConnection.ProgramStatus.DELETE;
            default:
                return AbstractConnection.ProgramStatus.ERROR;
        }
    }

    @Override
    protected void addOnlineInstances() {
        // Offers the delete-resource action while online.
        onlineContent.add(new ProgramControlConnectionImp.DeleteResource(this));
    }

    private boolean command(int command) {
        // The command becomes two little-endian bytes; for example, run (1) is written as 01 00 to
        // register 98.
        return getCommunicationSupportProvider().writeRegisters(PARAM_CONFIG_REMOVE_START_STOP,
                ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) command).array()) == CommunicationSupportProvider.Status.OK;
    }
}
