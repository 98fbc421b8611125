/*
 * Drives a controller's program over Modbus holding registers. Status is read from register 99,
 * and run, stop and delete commands write 1, 0 and 2 to register 98. Each call builds a fresh
 * 16-bit, non-input VarmapModbus and ModbusVariable on the current communication provider. When
 * the provider is in file-transfer mode, status reads skip the bus and report RUN. canConnect
 * allows a connection only for a compiled resource, and offers to build it first.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.Connection_PLC300_240;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@NbBundle.Messages({
    "DowloadAllAction.nd.message=The resource is not built, or its build differs from the files. Build it now?",
    "ConfirmDownloadPanel.STOP_RUN_AUTO=Stop the program before the download and run it after",
    "ConfirmDownloadPanel.SOURCE_CODE_DOWNLOAD=Download the source code",
    "ConfirmDownloadPanel.INITIALIZE_VARIABLES=Initialize the variables",
    "ConfirmDownloadPanel.DOWNLOAD_RECIPE_INTERNAL=Download the recipes to the internal memory"
})
@ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup")
public class Connection_PLC200 extends Connection_PLC300_240 implements ResourceLookup {

    /**
     * Register read by readProgramStatus; the value read there is mapped to a ProgramStatus.
     */
    private final short PARAM_STATUS_REMOVE_START_STOP = 99;
    /**
     * One command register for all commands; the value written selects run (1), stop (0) or delete
     * (2).
     */
    private final short PARAM_CONFIG_REMOVE_START_STOP = 98;

    @Override
    public ResourceLookup createResourceLookup() {
        // Returns a new object bound to the same resource, so each caller gets its own instance.
        Connection_PLC200 compare = new Connection_PLC200();
        compare.setResource(resource);
        return compare;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public boolean canConnect() {
        final ResourceProperties resourceProperties = (ResourceProperties) getResourceLookup(ResourceProperties.class);
        boolean canConnect = true;
        // The user is asked only when the compile status key fails verification or the work folder
        // has no children; otherwise connecting goes ahead with no prompt.
        if (!resourceProperties.verifyKeys(ResourceProperties.STATUS.COMPILE) || resource.getResourceWorkFolder().getChildren().length <= 0) {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(Bundle.DowloadAllAction_nd_message(), NotifyDescriptor.OK_CANCEL_OPTION);
            // Choosing OK starts buildAll and still returns true; cancelling is the only path that
            // returns false.
            if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                final CompileResourceProvider compileResource = (CompileResourceProvider) getResourceLookup(CompileResourceProvider.class);
                compileResource.buildAll();
            } else {
                canConnect = false;
            }
        }
        return canConnect;
    }

    @Override
    public AbstractConnection.ProgramStatus readProgramStatus() {
        AbstractConnection.ProgramStatus actualStatus;
        // In file-transfer mode no register is read and RUN is reported directly.
        if (!getCommunicationSupportProvider().isFileTransfer()) {
            final VarmapModbus varmapModbus = new VarmapModbus();
            varmapModbus.setAddress(PARAM_STATUS_REMOVE_START_STOP);
            varmapModbus.setBitsize((short)16);
            varmapModbus.setMsb(false);
            varmapModbus.setIsInput(false);
            final CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, getCommunicationSupportProvider(), varmapModbus, false);
            // Every branch tests getStatus before comparing getData, so the value from a failed
            // read is never mapped to RUN, STOP or DELETE.
            modbusVariable.readData();
            // 1 = run, 0/2/3/4 = stop, 5 = deleted, anything else or a failed read = error
            if ((modbusVariable.getStatus() && modbusVariable.getData() == 1) || getCommunicationSupportProvider().isFileTransfer()) {
                actualStatus = AbstractConnection.ProgramStatus.RUN;
            } else if ((modbusVariable.getStatus() && modbusVariable.getData() == 0)) {
                actualStatus = AbstractConnection.ProgramStatus.STOP;
            } else if ((modbusVariable.getStatus() && modbusVariable.getData() == 2)) {
                actualStatus = AbstractConnection.ProgramStatus.STOP;
            } else if ((modbusVariable.getStatus() && modbusVariable.getData() == 3)) {
                actualStatus = AbstractConnection.ProgramStatus.STOP;
            } else if ((modbusVariable.getStatus() && modbusVariable.getData() == 4)) {
                actualStatus = AbstractConnection.ProgramStatus.STOP;
            } else if ((modbusVariable.getStatus() && modbusVariable.getData() == 5)) {
                actualStatus = AbstractConnection.ProgramStatus.DELETE;
            } else {
                actualStatus = AbstractConnection.ProgramStatus.ERROR;
            }
        } else {
            actualStatus = AbstractConnection.ProgramStatus.RUN;
        }
        return actualStatus;
    }

    @Override
    public boolean runProgram() {
        final VarmapModbus varmapModbus = new VarmapModbus();
        varmapModbus.setAddress(PARAM_CONFIG_REMOVE_START_STOP);
        varmapModbus.setMsb(false);
        varmapModbus.setBitsize((short)16);
        varmapModbus.setIsInput(false);
        final CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, getCommunicationSupportProvider(), varmapModbus, false);
        // Returns true without checking the outcome of the write.
        modbusVariable.writeData((short)1);
        return true;
    }

    @Override
    public void deleteResource() {
        final VarmapModbus varmapModbus = new VarmapModbus();
        varmapModbus.setAddress(PARAM_CONFIG_REMOVE_START_STOP);
        varmapModbus.setBitsize((short)16);
        varmapModbus.setMsb(false);
        varmapModbus.setIsInput(false);
        final CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, getCommunicationSupportProvider(), varmapModbus, false);
        // Writes 2 to the same command register that runProgram and stopProgram use.
        modbusVariable.writeData((short)2);
    }

    @Override
    public boolean stopProgram() {
        final VarmapModbus varmapModbus = new VarmapModbus();
        varmapModbus.setAddress(PARAM_CONFIG_REMOVE_START_STOP);
        varmapModbus.setBitsize((short)16);
        varmapModbus.setMsb(false);
        varmapModbus.setIsInput(false);
        final CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, getCommunicationSupportProvider(), varmapModbus, false);
        // Writes 0; like runProgram, it returns true without inspecting the write.
        modbusVariable.writeData((short)0);
        return true;
    }
}
