package net.pelmevia.wps.wpscommunicationsupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import net.pelmevia.standin.StandInDevice;

import org.junit.rules.ExternalResource;
import org.openide.util.NbPreferences;

/**
 * A test's link to a stand-in device: start runs one on a free loopback port and points the
 * gateway setting at it; after the test the device is stopped and the setting removed.
 */
public class StandInLink extends ExternalResource {

    private StandInDevice device;

    /** @return the running stand-in device, reporting the identification */
    public StandInDevice start(String... identification) throws IOException {
        device = new StandInDevice(0, List.of(identification), "");
        device.start();
        NbPreferences.forModule(GatewayConnectionClient.class).put("gateway.port", String.valueOf(device.getPort()));
        return device;
    }

    @Override
    protected void after() {
        try {
            if (device != null) {
                device.stop();
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        NbPreferences.forModule(GatewayConnectionClient.class).remove("gateway.port");
    }
}
