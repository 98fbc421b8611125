/*
 * The commands of the Online menu, on the main resource's device through the connection in the
 * resource's lookup: connect and disconnect; run, stop, delete and the status of the device's
 * program; and the online commands that a connected device offers (device number, backup and
 * restore on its memory card). The device is reached off the event thread; the outcome is told in
 * a message.
 */
package net.pelmevia.wps.wpscommunicationsupport.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.ProgramControlConnectionImp;
import net.pelmevia.wps.wpsprojectapi.OnlineProgramDeviceNumberInfo;
import net.pelmevia.wps.wpsprojectapi.OnlineProgramTransfer;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The NetBeans annotation processor turns each key into a method of the generated Bundle class,
 * such as Bundle.MSG_Done(); the "# {0} - status" line documents the argument that
 * Bundle.MSG_ProgramStatus takes to fill {0}.
 */
@NbBundle.Messages({
    "CTL_Connect=Connect",
    "CTL_Disconnect=Disconnect",
    "CTL_RunProgram=Run Program",
    "CTL_StopProgram=Stop Program",
    "CTL_ProgramStatus=Program Status",
    "CTL_DeleteProgram=Delete Program",
    "CTL_DeviceNumber=Device Number...",
    "CTL_BackupResource=Backup Resource to Memory Card",
    "CTL_RestoreResource=Restore Resource from Memory Card",
    "CTL_BackupSetup=Backup Setup to Memory Card",
    "CTL_RestoreSetup=Restore Setup from Memory Card",
    "CTL_BackupFirmware=Backup Firmware to Memory Card",
    "CTL_RestoreFirmware=Restore Firmware from Memory Card",
    "MSG_NoConnection=The device of the main resource has no connection.",
    "MSG_NoProgramControl=The device of the main resource runs no program.",
    "MSG_NotConnected=Connect to the device first.",
    "MSG_Done=Done.",
    "MSG_ConfirmDelete=Delete the program of the device?",
    "# {0} - status",
    "MSG_ProgramStatus=Program status: {0}"
})
public final class OnlineActions {

    // Every device command runs here and not on the event thread, so a slow or silent device does
    // not freeze the window while the action waits for its answer.
    private static final RequestProcessor RP = new RequestProcessor(OnlineActions.class);

    // Only a holder of the nested action classes; it is never instantiated.
    private OnlineActions() {
    }

    // Base of every Online command. On the event thread it finds the main resource and its
    // connection and reports what is missing. It then hands the rest to perform on RP.
    private abstract static class OnMainResource implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // A missing main resource ends the action quietly, while a resource without a
            // connection gets a message below.
            Resource resource = Resource.getSelectedMainResource(true);
            if (resource == null) {
                return;
            }
            // The connection is found again on each invocation, so changing the main resource
            // changes the device that the next command goes to.
            AbstractConnection connection = resource.getLookup().lookup(AbstractConnection.class);
            if (connection == null) {
                message(Bundle.MSG_NoConnection());
                return;
            }
            // From here on, perform and everything it calls run on the RP thread, which is why
            // every outcome is reported through message and its notifyLater.
            RP.post(() -> perform(connection));
        }

        /**
         * Runs off the event thread; subclasses narrow the connection to the kind of connection or
         * command they need, and report the outcome themselves.
         */
        abstract void perform(AbstractConnection connection);
    }

    /** A command on the device's program. */
    private abstract static class OnProgram extends OnMainResource {

        @Override
        void perform(AbstractConnection connection) {
            // Only connections of the ProgramControlConnectionImp subtype can run, stop or report
            // a program; any other connection gets MSG_NoProgramControl, and nothing is sent to
            // the device.
            if (connection instanceof ProgramControlConnectionImp) {
                perform((ProgramControlConnectionImp) connection);
            } else {
                message(Bundle.MSG_NoProgramControl());
            }
        }

        /**
         * The cast above selects this overload; each program command implements only this one.
         */
        abstract void perform(ProgramControlConnectionImp connection);

        /**
         * Turns a command's answer into a message: true gives MSG_Done and false gives the
         * NO_RESPONSE text, so runProgram returning false reads as a device that did not answer.
         */
        static void result(boolean done) {
            message(done ? Bundle.MSG_Done()
                    : CommunicationSupportProvider.getCommStatusMessage(CommunicationSupportProvider.CommStatus.NO_RESPONSE));
        }
    }

    /** A command that the connected device offers in the connection's lookup. */
    private abstract static class OnOnline<T> extends OnMainResource {

        /**
         * The class key under which the command is looked up in the connection's lookup; several
         * actions share OnlineProgramTransfer and differ only in the method they call.
         */
        private final Class<T> type;

        OnOnline(Class<T> type) {
            this.type = type;
        }

        @Override
        void perform(AbstractConnection connection) {
            // Looked up on each invocation, so a command that appears in or leaves the lookup is
            // seen by the next click.
            T command = connection.getLookup().lookup(type);
            if (command == null) {
                // When the command is missing, the reason depends on the link: a connected device
                // simply does not offer it (MSG_NoProgramControl), while a disconnected one gets
                // MSG_NotConnected.
                message(connection.isConnected() ? Bundle.MSG_NoProgramControl() : Bundle.MSG_NotConnected());
            } else {
                perform(command);
            }
        }

        abstract void perform(T command);
    }

    // Menu positions order the Online menu: Connect 100, Disconnect 200, the program commands 400
    // to 700 and the memory card commands 900 to 1500.
    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.Connect")
    @ActionRegistration(displayName = "#CTL_Connect")
    @ActionReference(path = "Menu/Online", position = 100)
    public static final class Connect extends OnMainResource {

        @Override
        void perform(AbstractConnection connection) {
            // No message follows a connect; its outcome is left to the connection.
            connection.connect();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.Disconnect")
    @ActionRegistration(displayName = "#CTL_Disconnect")
    @ActionReference(path = "Menu/Online", position = 200)
    public static final class Disconnect extends OnMainResource {

        @Override
        void perform(AbstractConnection connection) {
            // As with connect, no message follows.
            connection.disconnect();
        }
    }

    // separatorBefore 300 draws a line between Disconnect and the program commands.
    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.RunProgram")
    @ActionRegistration(displayName = "#CTL_RunProgram")
    @ActionReference(path = "Menu/Online", position = 400, separatorBefore = 300)
    public static final class RunProgram extends OnProgram {

        @Override
        void perform(ProgramControlConnectionImp connection) {
            // result turns the device's boolean into Done or the no-response message.
            result(connection.runProgram());
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.StopProgram")
    @ActionRegistration(displayName = "#CTL_StopProgram")
    @ActionReference(path = "Menu/Online", position = 500)
    public static final class StopProgram extends OnProgram {

        @Override
        void perform(ProgramControlConnectionImp connection) {
            // Reported the same way as RunProgram.
            result(connection.stopProgram());
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.ProgramStatus")
    @ActionRegistration(displayName = "#CTL_ProgramStatus")
    @ActionReference(path = "Menu/Online", position = 600)
    public static final class ProgramStatus extends OnProgram {

        @Override
        void perform(ProgramControlConnectionImp connection) {
            // ERROR stands for a device that did not answer and shows the NO_RESPONSE text. Any
            // other status is put into MSG_ProgramStatus in its string form.
            AbstractConnection.ProgramStatus status = connection.readProgramStatus();
            message(status == AbstractConnection.ProgramStatus.ERROR
                    ? CommunicationSupportProvider.getCommStatusMessage(CommunicationSupportProvider.CommStatus.NO_RESPONSE)
                    : Bundle.MSG_ProgramStatus(status));
        }
    }

    // Delete goes through OnOnline, not OnProgram, so it works only when the connection puts a
    // DeleteResource command in its lookup. When that command is missing and the device is not
    // connected, the user is told to connect first.
    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.DeleteProgram")
    @ActionRegistration(displayName = "#CTL_DeleteProgram")
    @ActionReference(path = "Menu/Online", position = 700)
    public static final class DeleteProgram extends OnOnline<ProgramControlConnectionImp.DeleteResource> {

        public DeleteProgram() {
            super(ProgramControlConnectionImp.DeleteResource.class);
        }

        @Override
        void perform(ProgramControlConnectionImp.DeleteResource command) {
            // The question is asked from the RP thread, and notify waits there for the answer.
            NotifyDescriptor confirm = new NotifyDescriptor.Confirmation(Bundle.MSG_ConfirmDelete(), NotifyDescriptor.OK_CANCEL_OPTION);
            // Only OK deletes; Cancel or closing the dialog leaves the program in place. No
            // message follows the delete.
            if (DialogDisplayer.getDefault().notify(confirm) == NotifyDescriptor.OK_OPTION) {
                command.deleteResource();
            }
        }
    }

    // separatorBefore 800 sets the memory card group apart from the program commands.
    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.DeviceNumber")
    @ActionRegistration(displayName = "#CTL_DeviceNumber")
    @ActionReference(path = "Menu/Online", position = 900, separatorBefore = 800)
    public static final class DeviceNumber extends OnOnline<OnlineProgramDeviceNumberInfo> {

        public DeviceNumber() {
            super(OnlineProgramDeviceNumberInfo.class);
        }

        @Override
        void perform(OnlineProgramDeviceNumberInfo command) {
            // Whatever the device number command shows or asks is up to the command itself; this
            // action adds no message.
            command.deviceNumber();
        }
    }

    // The six memory card actions from here on all look up OnlineProgramTransfer and differ only
    // in the method they call; none of them shows a result message here.
    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.BackupResource")
    @ActionRegistration(displayName = "#CTL_BackupResource")
    @ActionReference(path = "Menu/Online", position = 1000)
    public static final class BackupResource extends OnOnline<OnlineProgramTransfer> {

        public BackupResource() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            command.backupResource();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.RestoreResource")
    @ActionRegistration(displayName = "#CTL_RestoreResource")
    @ActionReference(path = "Menu/Online", position = 1100)
    public static final class RestoreResource extends OnOnline<OnlineProgramTransfer> {

        public RestoreResource() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            command.restoreResource();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.BackupSetup")
    @ActionRegistration(displayName = "#CTL_BackupSetup")
    @ActionReference(path = "Menu/Online", position = 1200)
    public static final class BackupSetup extends OnOnline<OnlineProgramTransfer> {

        public BackupSetup() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            command.backupSetup();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.RestoreSetup")
    @ActionRegistration(displayName = "#CTL_RestoreSetup")
    @ActionReference(path = "Menu/Online", position = 1300)
    public static final class RestoreSetup extends OnOnline<OnlineProgramTransfer> {

        public RestoreSetup() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            command.restoreSetup();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.BackupFirmware")
    @ActionRegistration(displayName = "#CTL_BackupFirmware")
    @ActionReference(path = "Menu/Online", position = 1400)
    public static final class BackupFirmware extends OnOnline<OnlineProgramTransfer> {

        public BackupFirmware() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            // Like the other transfer actions, this one is offered only while the connection's
            // lookup holds an OnlineProgramTransfer.
            command.backupFirmware();
        }
    }

    @ActionID(category = "Online", id = "net.pelmevia.wps.wpscommunicationsupport.actions.RestoreFirmware")
    @ActionRegistration(displayName = "#CTL_RestoreFirmware")
    @ActionReference(path = "Menu/Online", position = 1500)
    public static final class RestoreFirmware extends OnOnline<OnlineProgramTransfer> {

        public RestoreFirmware() {
            super(OnlineProgramTransfer.class);
        }

        @Override
        void perform(OnlineProgramTransfer command) {
            command.restoreFirmware();
        }
    }

    // notifyLater queues the dialog and returns at once, so the RP thread calling it never waits
    // for the user to close the message.
    private static void message(String text) {
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(text, NotifyDescriptor.INFORMATION_MESSAGE));
    }
}
