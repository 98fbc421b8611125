/*
 * Starts the bundled gateway Java process, or signals one already running, and then tells it over
 * Modbus TCP to open its server connection. actionPerformed runs startWComm at once and posts the
 * Modbus step to the default RequestProcessor with a one-second delay. startWComm chooses by
 * trying to read a lock file in the gateway folder: failure means a running gateway, so a
 * timestamp is written to its msg file instead.
 */
package net.pelmevia.wps.gatewaydistribution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelmevia.wcomm.modbus.NegativeConfirmationException;
import net.pelmevia.wcomm.modbus.exception.ModbusExceptionResponseException;
import net.pelmevia.wcomm.modbus.exception.ModbusUnexpectedResponseException;
import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPHelper;
import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPMaster;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;

/**
 * Chama comunicação com o serviço gateway
 */
@ActionID(category = "Tools", id = "net.pelmevia.wps.gatewaydistribution.OpenGateway")
@ActionRegistration(displayName = "#CTL_OpenGateway")
@ActionReference(path = "Menu/Tools", position = 100)
public final class OpenGateway implements ActionListener, net.pelmevia.wcomm.WCommProvider {

    /**
     * Set only when a new process is launched; otherwise it keeps its earlier value, null at
     * first.
     */
    private Process process;

    @Override
    public void actionPerformed(ActionEvent e) {
        startWComm();

        Runnable runnable = () -> {
            try {
                ModbusTCPMaster master = new ModbusTCPMaster.Builder()
                        .hostAddress("localhost")
                        .port(Integer.parseInt(NbPreferences.forModule(OpenGateway.class).get("gateway.port", "34502"))).build();

                ModbusTCPHelper modbusClient = new ModbusTCPHelper(master);

                modbusClient.connect();

                // If connect throws, disconnect is skipped; any error is only printed.
                try {
                    modbusClient.subscribeClient("SERVER_CONNECTION");
                    modbusClient.writeSingleCoil((short) 0, true);
                } finally {
                    modbusClient.disconnect();
                }
            } catch (IOException | NegativeConfirmationException | ModbusExceptionResponseException | ModbusUnexpectedResponseException ex) {
                Exceptions.printStackTrace(ex);
            }
        };
        // Runs on a RequestProcessor thread 1000 ms later, without waiting for the launched
        // process to be ready.
        RequestProcessor.getDefault().post(runnable, 1000);

    }

    @Override
    public Process startWComm() {
        try {

            URL location = OpenGateway.class
                    .getProtectionDomain()
                    .getCodeSource()
                    .getLocation();

            // The gateway folder and the bundled JRE are both siblings of this module's JAR or
            // directory.
            File f = FileUtil.archiveOrDirForURL(location);
            // Settings "gateway.folder" and "gateway.command" (the command line, split at spaces)
            // take the place of the bundled gateway where it is not installed.
            String gatewayFolder = NbPreferences.forModule(OpenGateway.class).get("gateway.folder", f.getParent() + File.separator + "gateway");
            String javaExe = f.getParent() + File.separator + "jre/bin/java.exe";
            String lockFilePath = gatewayFolder + File.separator + "lock";
            String msgFilePath = gatewayFolder + File.separator + "msg";

            File lockFile = new File(lockFilePath);
            boolean openGW = true;

            // A missing file skips the check, so openGW stays true and a new gateway is launched.
            if (lockFile.exists() || lockFile.canRead()) {
                // A lock does not keep readers out on every system: ask for the lock itself.
                try (FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.WRITE)) {
                    if (channel.tryLock() == null) {
                        throw new IOException(lockFilePath);
                    }
                } catch (IOException ex) {
                    // lock file held by a running gateway
                    openGW = false;
                }
            }

            if (openGW) {
                List<String> commands = new ArrayList<>();
                commands.add(javaExe);
                commands.add("--add-opens=java.base/java.lang=ALL-UNNAMED");
                commands.add("-cp");
                // Resolved against the gateway folder used as working directory below.
                commands.add("repo/*" + File.pathSeparator + "WComm-3-SNAPSHOT.jar");
                commands.add("gateway.DesktopApplicationGateway");
                String command = NbPreferences.forModule(OpenGateway.class).get("gateway.command", "").trim();
                if (!command.isEmpty()) {
                    commands = Arrays.asList(command.split(" +"));
                }

                Process p = new ProcessBuilder()
                        .directory(new File(gatewayFolder))
                        .command(commands)
                        .redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                        .start();

                process = p;
            } else {
                // gateway open, send msg
                File msgFile = new File(msgFilePath);
                // If the msg file does not exist, nothing is sent and the method returns the
                // previous process.
                if (msgFile.exists()) {
                    try (FileWriter wr = new FileWriter(msgFile)) {
                        wr.write("gateway.open=" + String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        return process;
    }

}
