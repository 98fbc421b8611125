/*
 * Settings of the link to the gateway process: its host and Modbus TCP port, the connection type
 * that the gateway uses towards the device (TCP or serial) and the serial baud rate. They live in
 * the one customizer panel of this client, are loaded from and stored to the module's
 * preferences, and every edit in the panel is passed on to the change listeners, so a wizard step
 * can ask isValid again.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.customizer.CommunicationConfigurationCustomizerPanel;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class GatewayConnectionClient {

    private static final String PREF_HOST = "gateway.address";
    private static final String PREF_PORT = "gateway.port";
    private static final String PREF_CONNECTION = "gateway.connection";
    private static final String PREF_BAUDRATE = "gateway.connection.baudrate";

    private static final String DEFAULT_HOST = "127.0.0.1";
    /**
     * The gateway's Modbus TCP port, the one OpenGateway connects to.
     */
    private static final int DEFAULT_PORT = 34502;
    private static final int DEFAULT_BAUDRATE = 19200;

    /**
     * Host names, IPv4 and IPv6 addresses.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9.:-]+");

    /**
     * A set, because a wizard step registers itself each time it asks for its component; each
     * listener is told once per edit.
     */
    private final Set<ChangeListener> listeners = new CopyOnWriteArraySet<>();

    private CommunicationConfigurationCustomizerPanel component;

    GatewayConnectionClient() {
    }

    public CommunicationConfigurationCustomizerPanel getComponent() {
        if (component == null) {
            component = new CommunicationConfigurationCustomizerPanel(this::fireChange);
        }
        return component;
    }

    /**
     * Puts the stored settings, or the defaults, into the panel.
     */
    public void load() {
        Preferences preferences = NbPreferences.forModule(GatewayConnectionClient.class);
        getComponent().setHost(preferences.get(PREF_HOST, DEFAULT_HOST));
        getComponent().setPort(preferences.get(PREF_PORT, String.valueOf(DEFAULT_PORT)));
        getComponent().setConnection(preferences.get(PREF_CONNECTION, CommunicationConfigurationCustomizerPanel.CONNECTION_TCP));
        getComponent().getSerialPane().setBaudrate(preferences.getInt(PREF_BAUDRATE, DEFAULT_BAUDRATE));
    }

    /**
     * Writes the panel's settings to the preferences.
     */
    public void store() {
        Preferences preferences = NbPreferences.forModule(GatewayConnectionClient.class);
        preferences.put(PREF_HOST, getComponent().getHost());
        preferences.put(PREF_PORT, getComponent().getPort());
        preferences.put(PREF_CONNECTION, getComponent().getConnection());
        preferences.putInt(PREF_BAUDRATE, getComponent().getSerialPane().getBaudrate());
    }

    /**
     * @return the stored gateway host, the one the provider's link goes to
     */
    String getHost() {
        return NbPreferences.forModule(GatewayConnectionClient.class).get(PREF_HOST, DEFAULT_HOST);
    }

    /**
     * @return the stored gateway port
     */
    int getPort() {
        return Integer.parseInt(NbPreferences.forModule(GatewayConnectionClient.class).get(PREF_PORT, String.valueOf(DEFAULT_PORT)));
    }

    /**
     * The host must be a name or address and the port a number from 1 to 65535; the connection
     * type and the baud rate are always one of the panel's choices. The panel's status line tells
     * what is wrong, and is cleared when all is well.
     */
    public boolean isValid() {
        String message = "";
        String port = getComponent().getPort();
        if (!HOST_PATTERN.matcher(getComponent().getHost()).matches()) {
            message = NbBundle.getMessage(GatewayConnectionClient.class, "GatewayConnectionClient.invalidHost");
        } else if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
            message = NbBundle.getMessage(GatewayConnectionClient.class, "GatewayConnectionClient.invalidPort");
        }
        getComponent().setStatus(message);
        return message.isEmpty();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChange(ChangeEvent event) {
        ChangeEvent change = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(change);
        }
    }
}
