/*
 * Drives OpenGateway with preferences pointing at a temporary folder and a command that launches
 * StandInGateway in a new JVM on the test class path. The first startWComm starts the process, and
 * the test waits for the gateway's msg file to appear in the folder. A second call must return the
 * same Process and leave a gateway.open= message in that file. The @After method ends the process
 * and removes both preferences.
 */
package net.pelmevia.wps.gatewaydistribution;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/**
 * The gateway launcher starts the stand-in gateway from its command setting, and a second start
 * finds it running and sends it the open message instead.
 */
public class OpenGatewayTest {

    private Process process;

    @After
    public void stop() {
        if (process != null) {
            process.destroy();
        }
        NbPreferences.forModule(OpenGateway.class).remove("gateway.folder");
        NbPreferences.forModule(OpenGateway.class).remove("gateway.command");
    }

    @Test
    public void startsOnceThenSignalsTheRunningGateway() throws Exception {
        File folder = Files.createTempDirectory("gateway").toFile();
        NbPreferences.forModule(OpenGateway.class).put("gateway.folder", folder.getPath());
        // The command takes the java.home and java.class.path of the running tests, so the child
        // process can load the StandInGateway class.
        NbPreferences.forModule(OpenGateway.class).put("gateway.command", System.getProperty("java.home") + "/bin/java -cp "
                + System.getProperty("java.class.path") + " net.pelmevia.standin.StandInGateway PLC300 2.10 --port 0");
        OpenGateway gateway = new OpenGateway();

        process = gateway.startWComm();
        assertNotNull(process);
        File msg = new File(folder, "msg");
        // Waits at most 200 × 50 ms, 10 s, for msg to appear.
        for (int i = 0; i < 200 && !msg.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the gateway runs", process.isAlive() && msg.exists());

        // A second start must not launch a second process. It hands back the running one and
        // writes the open message.
        assertSame(process, gateway.startWComm());
        assertTrue(Files.readString(msg.toPath(), StandardCharsets.UTF_8).startsWith("gateway.open="));
    }
}
