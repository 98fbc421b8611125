/*
 * Stand-in for the gateway process that OpenGateway starts (the maker's gateway distribution, not
 * rebuilt). Run in the gateway folder, it does what OpenGateway expects of a running gateway: it
 * holds the lock on the file "lock" for as long as it runs and watches the file "msg", where a
 * second start writes "gateway.open=<time>", printing each such message. The device link itself is
 * the stand-in device, started with the remaining arguments:
 *   java -cp target/classes net.pelmevia.standin.StandInGateway DEVICE VERSION [...]
 */
package net.pelmevia.standin;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public final class StandInGateway {

    private StandInGateway() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path lock = Path.of("lock");
        Path msg = Path.of("msg");
        FileChannel channel = FileChannel.open(lock, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock held = channel.tryLock();
        if (held == null) {
            System.err.println("A gateway already runs in " + Path.of("").toAbsolutePath());
            System.exit(1);
        }
        Files.write(msg, new byte[0]);
        // StandInDevice.main does not return: the device runs on a thread of its own
        new Thread(() -> {
            try {
                StandInDevice.main(args);
            } catch (IOException | InterruptedException ex) {
                ex.printStackTrace();
                System.exit(1);
            }
        }, "stand-in device").start();
        String last = "";
        while (held.isValid()) {
            String text = new String(Files.readAllBytes(msg), StandardCharsets.UTF_8).trim();
            if (!text.isEmpty() && !text.equals(last)) {
                System.out.println("Gateway asked to open: " + text);
                last = text;
            }
            Thread.sleep(500);
        }
    }
}
