/*
 * Drives a PLC300 controller through the resource's CommunicationSupportProvider by reading and
 * writing 32-bit little-endian words. Every exchange uses the call index in poucallindex and an
 * offset chosen for its purpose in the constructor. Run, stop and delete write a ProgramStatus
 * ordinal into the user-program word, and readProgramStatus turns that word back into the enum.
 * addOnlineInstances registers two nested helpers that reuse the same index and offsets.
 * OnlineProgramTransferImp sends an MD5 digest of the session password before each backup or
 * restore command, and OnlineProgramDeviceNumberInfoImp lets the user edit the device-number word.
 * The session password is shared by the password dialog, the digest and closeSession through one
 * NetBeans preferences key.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc300;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Security;
import java.util.prefs.Preferences;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.ModbusFileManagerProvider;
import net.pelmevia.wps.wpscommunicationsupport.ProgramControlConnectionImp;
import net.pelmevia.wps.wpscommunicationsupport.SDCardProvider;
import net.pelmevia.wps.wpsprojectapi.OnlineProgramDeviceNumberInfo;
import net.pelmevia.wps.wpsprojectapi.OnlineProgramTransfer;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.ui.RequestPasswordPanel;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Commands for the PLC.
 */
@ServiceProviders({
    // Registers this class as the ResourceLookup under four application lookup paths, so each of
    // those device applications gets these commands.
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup")
})
public class Connection_PLC300_150 extends ProgramControlConnectionImp implements SDCardProvider, ResourceLookup, ModbusFileManagerProvider {

    // Call index passed as the first argument of every readData and writeData in this class and
    // its nested helpers.
    protected short poucallindex = 274;
    // Offset of the program status word, written by run, stop and delete and read by
    // readProgramStatus; its value is assigned in the constructor.
    protected short userProgramOffset;
    // Offset of the backup and restore command word, which the nested commands poll and then reset
    // to zero.
    protected short backupOffset;
    // Offset that receives the 16-byte password digest before each backup or restore command.
    protected short arcBackupPasswordOffset;
    // Offset of the 32-bit device number, read by getEquipmentNumber and read and written by the
    // device number dialog.
    protected int deviceNumberOffset = 0x4c;

    // Assigns the three short offsets, while deviceNumberOffset keeps its field initializer.
    public Connection_PLC300_150() {
        this.backupOffset = 0x50;
        this.userProgramOffset = 0x54;
        this.arcBackupPasswordOffset = 0x64;
    }

    /**
     * Create a lookup for a specific resource
     *
     * @return the lookup associated with the resource
     */
    @Override
    public ResourceLookup createResourceLookup() {
        // Builds a separate connection bound to this object's resource, so each lookup gets its
        // own instance with its own online content.
        Connection_PLC300_150 compare = new Connection_PLC300_150();
        compare.setResource(resource);
        return compare;
    }

    /**
     * Set the resource associated with the lookup
     */
    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * Check if we can connect
     *
     * @return true if we satisfy the requirements to connect
     */
    @Override
    public boolean canConnect() {
        // Connecting is allowed only when the resource properties report DOWNLOAD status for the
        // task, ladder, volatile and retain keys together.
        return ((ResourceProperties) getResourceLookup(ResourceProperties.class))
                .verifyKeys(
                        ResourceProperties.STATUS.DOWNLOAD,
                        new ResourceProperties.KEY[]{
                            ResourceProperties.KEY.TASK,
                            ResourceProperties.KEY.LADDER,
                            ResourceProperties.KEY.VOLATILE,
                            ResourceProperties.KEY.RETAIN});
    }

    /**
     * Run the PLC
     *
     * @return true if the program was run.
     */
    @Override
    public boolean runProgram() {
        // The command is a four-byte little-endian word with the RUN ordinal in byte 0 and zeros
        // in the other three bytes. The length argument is given in bits: 4 * 8 = 32.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) AbstractConnection.ProgramStatus.RUN.ordinal());
        CommunicationSupportProvider.Status writeDataStatus = getCommunicationSupportProvider().
                writeData(poucallindex, userProgramOffset, (short) (buffer.capacity() * 8), (byte) 0, buffer.array());
        // Only an OK status counts as success, so NO_RESPONSE and every other status return false.
        return writeDataStatus == CommunicationSupportProvider.Status.OK;
    }

    /**
     * Stop the PLC
     *
     * @return true if the program was stopped.
     */
    @Override
    public boolean stopProgram() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Same word layout as runProgram, with the STOP ordinal in byte 0.
        buffer.put((byte) AbstractConnection.ProgramStatus.STOP.ordinal());
        CommunicationSupportProvider.Status writeDataStatus = getCommunicationSupportProvider().
                writeData(poucallindex, userProgramOffset, (short) (buffer.capacity() * 8), (byte) 0, buffer.array());
        return writeDataStatus == CommunicationSupportProvider.Status.OK;
    }

    /**
     * Delete the resource message
     */
    @Override
    public void deleteResource() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Same word layout, with the DELETE ordinal in byte 0.
        buffer.put((byte) AbstractConnection.ProgramStatus.DELETE.ordinal());
        getCommunicationSupportProvider().
                writeData(poucallindex, userProgramOffset, (short) (buffer.capacity() * 8), (byte) 0, buffer.array());
    }

    /**
     * Read the current status of the PLC
     *
     * @return the status of the PLC
     */
    @Override
    public AbstractConnection.ProgramStatus readProgramStatus() {
        AbstractConnection.ProgramStatus actualStatus = null;
        CommunicationSupportProvider.ReadResult result = getCommunicationSupportProvider().
                readData(this.poucallindex, this.userProgramOffset, (short) 32, (byte) 0);
        if (result != null && result.getStatus() == CommunicationSupportProvider.Status.OK) {
            byte[] arrByte = result.getResult();
            // Only a four-byte reply is decoded; any other length leaves actualStatus null, and
            // null is returned.
            if (4 == arrByte.length) {
                ByteBuffer bf = ByteBuffer.wrap(arrByte).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    // Byte 0 is used as an index into ProgramStatus.values(). It is a signed byte,
                    // so a reply of 0x80 gives -128 and throws, just as any index past the last
                    // constant does.
                    actualStatus = AbstractConnection.ProgramStatus.values()[bf.get(0)];
                } catch (Exception ex) {
                    // Any status byte that does not map to a constant is reported as DELETE.
                    actualStatus = AbstractConnection.ProgramStatus.DELETE;
                }
            }
        } else {
            // A null result or a non-OK status is reported as ERROR, unlike the null returned for
            // a reply of the wrong length.
            actualStatus = AbstractConnection.ProgramStatus.ERROR;
        }
        return actualStatus;
    }

    @Override
    protected void addOnlineInstances() {
        // Adds the delete action and the two nested helpers, passing this connection's call index
        // and offsets so that all of them address the same controller words.
        onlineContent.add(new ProgramControlConnectionImp.DeleteResource(this));
        onlineContent.add(new OnlineProgramTransferImp(this, poucallindex, backupOffset, arcBackupPasswordOffset));
        onlineContent.add(new OnlineProgramDeviceNumberInfoImp(this, poucallindex, deviceNumberOffset));
    }

    /**
     * Verify if exists an SDCard.
     *
     * @return True if exists, False if not.
     */
    @Override
    public boolean isSDCardPresent() {
        CommunicationSupportProvider.Status openStatus = getCommunicationSupportProvider().openDir("");
        // The card counts as present only when openDir returns OK.
        return openStatus == CommunicationSupportProvider.Status.OK;
    }

    /**
     * Device Number of the Controller.
     *
     * @return the number.
     */
    @Override
    public int getEquipmentNumber() {
        // Reads the 32-bit device-number word; a null result or a non-OK status yields 0.
        CommunicationSupportProvider.ReadResult result = getCommunicationSupportProvider().
                readData(this.poucallindex, this.deviceNumberOffset, (short) 32, (byte) 0);
        if (result != null && result.getStatus() == CommunicationSupportProvider.Status.OK) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The reply is copied into a four-byte buffer, so a shorter reply leaves the high
            // bytes zero and a longer one throws BufferOverflowException. The rewind makes getInt
            // read from byte 0, so bytes 2A 00 00 00 give 42.
            buffer.put(result.getResult());
            buffer.rewind();
            return buffer.getInt();
        }
        return 0;
    }

    /**
     * Backup and Restore Methods
     */
    protected static final class OnlineProgramTransferImp implements OnlineProgramTransfer {

        /**
         * Owning connection, whose resource lookup supplies the CommunicationSupportProvider used
         * by the commands.
         */
        private final Connection_PLC300_150 connection;
        /**
         * Module preferences that hold the session password under "session.sdCardPassword".
         * showPasswordDialog writes it, getPasswordDigested reads it and closeSession removes it.
         */
        private final Preferences preferences = NbPreferences.forModule(Connection_PLC300_150.class);
        private final short poucallindex;
        private final short backupOffset;
        private final short arcBackupPasswordOffset;

        public OnlineProgramTransferImp(
                Connection_PLC300_150 connection, short poucallindex, short backupOffset, short arcBackupPasswordOffset) {
            this.connection = connection;
            this.poucallindex = poucallindex;
            this.backupOffset = backupOffset;
            this.arcBackupPasswordOffset = arcBackupPasswordOffset;
        }

        /**
         * Each backup or restore method posts a Runnable to the default RequestProcessor, so the
         * exchange runs off the calling thread. The first argument is the byte position in the
         * command word: 0 for the resource methods, 2 for setup and 3 for firmware. The second is
         * the code written there: 0x01 to back up and 0x02 to restore.
         */
        @Override
        public void backupResource() {
            RequestProcessor.getDefault().post(
                    new LoopOnlineCommand(0, 0x01,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_backup_resource()));
        }

        @Override
        public void restoreResource() {
            RequestProcessor.getDefault().post(
                    new LoopOnlineCommand(0, 0x02,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_restore_resource()));
        }

        @Override
        public void backupSetup() {
            RequestProcessor.getDefault().post(
                    new LoopOnlineCommand(2, 0x01,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_backup_setup()));
        }

        @Override
        public void restoreSetup() {
            RequestProcessor.getDefault().post(
                    new LoopOnlineCommand(2, 0x02,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_restore_setup()));
        }

        @Override
        public void backupFirmware() {
            RequestProcessor.getDefault().post(
                    new LoopOnlineCommand(3, 0x01,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_backup_firmware()));
        }

        @Override
        public void restoreFirmware() {
            // Firmware restore uses SingleOnlineCommand, which writes the command but never polls
            // the reply word.
            RequestProcessor.getDefault().post(
                    new SingleOnlineCommand(3, 0x02,
                            Bundle.ProgramControl_PLC300_140_onlineCommand_restore_firmware()));
        }

        /**
         * Looks up the provider through the connection's resource lookup on each call.
         */
        protected final CommunicationSupportProvider getCommunicationSupportProvider() {
            return (CommunicationSupportProvider) connection.getResourceLookup(CommunicationSupportProvider.class);
        }

        /**
         * Hashes the stored password bytes with the Bouncy Castle MD5 digest, which yields 16
         * bytes. getBytes uses the platform default charset, so non-ASCII passwords hash according
         * to that charset. Security.addProvider returns -1 and changes nothing when a provider of
         * that name is already registered.
         */
        private byte[] getPasswordDigested() {
            Security.addProvider(new BouncyCastleProvider());
            MD5Digest md5 = new MD5Digest();
            String password = preferences.get("session.sdCardPassword", "");
            byte[] passwordBytes = password.getBytes();
            md5.update(passwordBytes, 0, passwordBytes.length);
            byte[] digest = new byte[md5.getDigestSize()];
            md5.doFinal(digest, 0);
            return digest;
        }

        private CommunicationSupportProvider.Status sendPassword() {
            // The buffer is the size of the MD5 digest, so the loop copies all 16 bytes, and they
            // are written as 8 * 16 = 128 bits at the password offset.
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] digest = getPasswordDigested();
            for (int j = 0; j < buffer.capacity(); j++) {
                buffer.put(digest[j]);
            }
            return connection.getCommunicationSupportProvider().
                    writeData(poucallindex, arcBackupPasswordOffset, (short) (8 * buffer.capacity()), (byte) 0, buffer.array());
        }

        /**
         * Shows the password panel filled with the stored password. On OK it stores the entered
         * password and returns true; any other choice leaves the stored value unchanged and
         * returns false.
         */
        private boolean showPasswordDialog() {
            boolean resultOK = true;
            RequestPasswordPanel panel = new RequestPasswordPanel();
            panel.setPassword(preferences.get("session.sdCardPassword", ""));
            DialogDescriptor passwordDescriptor = new DialogDescriptor(panel,
                    Bundle.ProgramControl_PLC300_140_dialogDescriptor_passwordTitle());
            Object result = DialogDisplayer.getDefault().notify(passwordDescriptor);
            if (result == DialogDescriptor.OK_OPTION) {
                preferences.put("session.sdCardPassword", String.valueOf(panel.getPassword()));
            } else {
                resultOK = false;
            }
            return resultOK;
        }

        @Override
        public void closeSession() {
            // Forgets the session password, so later commands digest the preferences default until
            // the dialog stores a new value.
            preferences.remove("session.sdCardPassword");
        }

        /**
         * Sends the password, writes one command byte to the backup word, polls that word while
         * the controller gives no response, then reports the byte at the same position.
         */
        private class LoopOnlineCommand implements Runnable {

            /**
             * Four-byte command word that is zero except for the command code at byte index.
             */
            private final ByteBuffer command;
            private final int index;
            private final String displayName;

            public LoopOnlineCommand(int index, int command, String displayName) {
                this.displayName = displayName;
                this.index = index;
                this.command = ByteBuffer.allocate(4);
                this.command.order(ByteOrder.LITTLE_ENDIAN);
                // The absolute put leaves the buffer position at 0 and sets only byte index, so
                // index 2 with command 0x02 gives bytes 00 00 02 00.
                this.command.put(index, (byte) command);
            }

            @Override
            public void run() {
                // Retry budget for polling. A loop reads once and repeats only while the status is
                // NO_RESPONSE and retry-- > 0, so one run makes at most 11 reads.
                int retry = 10;
                ProgressHandle handle = ProgressHandleFactory.createHandle(displayName);
                handle.start();
                // If the password write fails, no command is sent, and that status alone chooses
                // the message below.
                CommunicationSupportProvider.Status status = sendPassword();
                CommunicationSupportProvider.ReadResult result = null;
                if (CommunicationSupportProvider.Status.OK == status) {
                    status = connection.getCommunicationSupportProvider().
                            writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, command.array());
                    // NO_RESPONSE after the command write is still treated as accepted, and the
                    // reply word is polled.
                    if (CommunicationSupportProvider.Status.OK == status
                            || CommunicationSupportProvider.Status.NO_RESPONSE == status) {
                        do {
                            result = connection.getCommunicationSupportProvider().
                                    readData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0);
                            status = result.getStatus();
                        } while (CommunicationSupportProvider.Status.NO_RESPONSE == status && retry-- > 0);
                    } else if (CommunicationSupportProvider.Status.ILLEGAL_PASSWORD == status
                            && showPasswordDialog()) {
                        // Reached when the command write returned ILLEGAL_PASSWORD and the user
                        // confirmed the dialog. The new password is digested and sent, then the
                        // command is written and polled again, once only. A cancelled dialog
                        // leaves the ILLEGAL_PASSWORD status in place.
                        status = sendPassword();
                        if (CommunicationSupportProvider.Status.OK == status) {
                            status = getCommunicationSupportProvider().
                                    writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, command.array());
                            if (CommunicationSupportProvider.Status.OK == status
                                    || CommunicationSupportProvider.Status.NO_RESPONSE == status) {
                                do {
                                    result = getCommunicationSupportProvider().
                                            readData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0);
                                    status = result.getStatus();
                                } while (CommunicationSupportProvider.Status.NO_RESPONSE == status && retry-- > 0);
                            }
                        }
                    }
                }
                // A result exists only if polling ran. With an OK status, the byte read back is
                // the one at the same index the command was written to.
                if (result != null && CommunicationSupportProvider.Status.OK == status) {
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(result.getResult());
                    buffer.rewind();
                    int backupStatus = buffer.get(index);
                    // A value of 3 in that byte shows the information message; any other value
                    // shows error3.
                    if (backupStatus == 3) {
                        NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                                displayName + " "
                                + Bundle.ProgramControl_PLC300_140_status(),
                                NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notifyLater(descriptor);
                    } else {
                        NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                                Bundle.ProgramControl_PLC300_140_dialogDescriptor_error3(),
                                NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notifyLater(descriptor);
                    }
                } else if (CommunicationSupportProvider.Status.ILLEGAL_PASSWORD == status) {
                    // Shown when ILLEGAL_PASSWORD is the final status, either because the dialog
                    // was cancelled or because the retried write failed again.
                    NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                            Bundle.ProgramControl_PLC300_140_dialogDescriptor_error2(),
                            NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notifyLater(descriptor);
                } else {
                    // Every other outcome, including NO_RESPONSE after the last allowed read,
                    // shows error1.
                    NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                            Bundle.ProgramControl_PLC300_140_dialogDescriptor_error1(),
                            NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notifyLater(descriptor);
                }
                // On every path through run, the command word is reset to four zero bytes after
                // the message is queued, and only then is the progress handle finished.
                connection.getCommunicationSupportProvider().
                        writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, new byte[]{0, 0, 0, 0});
                handle.finish();
            }
        }

        /**
         * Like LoopOnlineCommand, but it never reads the reply word; it uses the same single
         * password retry on ILLEGAL_PASSWORD.
         */
        private class SingleOnlineCommand implements Runnable {

            private final ByteBuffer command;
            private final String displayName;

            public SingleOnlineCommand(int index, int command, String displayName) {
                this.displayName = displayName;
                this.command = ByteBuffer.allocate(4);
                this.command.order(ByteOrder.LITTLE_ENDIAN);
                // Same command word layout as LoopOnlineCommand; index is used only here, so it is
                // not stored.
                this.command.put(index, (byte) command);
            }

            @Override
            public void run() {
                ProgressHandle handle = ProgressHandleFactory.createHandle(displayName);
                handle.start();
                CommunicationSupportProvider.Status status = sendPassword();
                if (CommunicationSupportProvider.Status.OK == status) {
                    status = connection.getCommunicationSupportProvider().
                            writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, command.array());
                    if (CommunicationSupportProvider.Status.ILLEGAL_PASSWORD == status && showPasswordDialog()) {
                        status = sendPassword();
                        if (CommunicationSupportProvider.Status.OK == status) {
                            status = connection.getCommunicationSupportProvider().
                                    writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, command.array());
                        }
                    }
                }
                // Only ILLEGAL_PASSWORD is reported as an error; every other final status shows
                // the information message built from displayName.
                if (CommunicationSupportProvider.Status.ILLEGAL_PASSWORD == status) {
                    NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                            Bundle.ProgramControl_PLC300_140_dialogDescriptor_error2(),
                            NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notifyLater(descriptor);
                } else {
                    NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                            Bundle.ProgramControl_PLC300_140_restore_firmware_status(displayName),
                            NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notifyLater(descriptor);
                }
                // As in LoopOnlineCommand, the command word is reset to zeros before the progress
                // handle is finished.
                connection.getCommunicationSupportProvider().
                        writeData(poucallindex, backupOffset, (short) (8 * command.capacity()), (byte) 0, new byte[]{0, 0, 0, 0});
                handle.finish();
            }
        }

    }

    // Reads the device-number word, lets the user edit it in a dialog and writes the new value
    // back when the user confirms.
    protected static class OnlineProgramDeviceNumberInfoImp implements OnlineProgramDeviceNumberInfo {

        private final Connection_PLC300_150 connection;
        private final short poucallindex;
        private final int deviceNumberOffset;
        /**
         * Kept as a field so the change listener lambda can reach the descriptor created in
         * deviceNumber.
         */
        private DialogDescriptor descriptor;

        public OnlineProgramDeviceNumberInfoImp(
                Connection_PLC300_150 connection, short poucallindex, int deviceNumberOffset) {
            this.connection = connection;
            this.poucallindex = poucallindex;
            this.deviceNumberOffset = deviceNumberOffset;
        }

        @Override
        public void deviceNumber() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            CommunicationSupportProvider.ReadResult result = connection.getCommunicationSupportProvider().
                    readData(poucallindex, deviceNumberOffset, (short) (buffer.capacity() * 8), (byte) 0);
            // A non-OK read shows error1 and opens no dialog.
            if (result.getStatus() == CommunicationSupportProvider.Status.OK) {
                buffer.put(result.getResult());
                buffer.rewind();
                int deviceNumber = buffer.getInt();
                DeviceNumberController controller = new DeviceNumberController();
                controller.load(deviceNumber);
                descriptor = new DialogDescriptor(controller.getComponent(),
                        Bundle.DeviceNumberPanel_title());
                // Each change in the controller calls setValid with isValid, which enables or
                // disables the dialog's OK button.
                controller.addChangeListener(e
                        -> descriptor.setValid(controller.isValid()));
                Object option = DialogDisplayer.getDefault().notify(descriptor);
                if (option == DialogDescriptor.OK_OPTION) {
                    // The rewind moves the position back to 0 after the read, so putInt overwrites
                    // the same four bytes instead of overflowing the buffer.
                    buffer.rewind();
                    buffer.putInt(controller.store());
                    CommunicationSupportProvider.Status writeNumberStatus =
                            connection.getCommunicationSupportProvider().
                            writeData(poucallindex, deviceNumberOffset, (short) (buffer.capacity() * 8), (byte) 0, buffer.array());
                    // A successful write shows the information message; any other status shows
                    // error1.
                    if (writeNumberStatus == CommunicationSupportProvider.Status.OK) {
                        NotifyDescriptor.Message successfulDescriptor = new NotifyDescriptor.Message(
                                Bundle.ProgramControl_PLC300_140_dialogDescriptor_information(),
                                NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notifyLater(successfulDescriptor);
                    } else {
                        NotifyDescriptor.Message errorDescriptor = new NotifyDescriptor.Message(
                                Bundle.ProgramControl_PLC300_140_dialogDescriptor_error1(),
                                NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notifyLater(errorDescriptor);
                    }
                }
            } else {
                NotifyDescriptor.Message errorDescriptor = new NotifyDescriptor.Message(
                        Bundle.ProgramControl_PLC300_140_dialogDescriptor_error1(),
                        NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notifyLater(errorDescriptor);
            }
        }
    }

}
