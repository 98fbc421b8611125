/*
 * The connection that a device's catalogue puts into each resource's lookup. Connecting asks
 * canConnect, reads the identification of the device at the link (the gateway of the
 * communication settings) and goes online only when it is the resource's device (same name and
 * firmware version); the user is told the reason otherwise. Online, the link's variables are
 * polled (the provider's monitoring) and the connection's lookup holds
 * the ConnectionProvider that disconnects and the online commands that a subclass adds in
 * addOnlineInstances, and the status bar names the device; disconnecting removes them and closes
 * the link.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpscommunicationsupport.utils.CommunicationStatus;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class DefaultConnectionImp extends AbstractConnection implements ResourceLookup {

    protected final InstanceContent onlineContent = new InstanceContent();
    private final Lookup onlineLookup = new AbstractLookup(onlineContent);
    private final ConnectionProvider connectionProvider = this::disconnect;
    private volatile boolean connected;

    @Override
    public ResourceLookup createResourceLookup() {
        DefaultConnectionImp connection = new DefaultConnectionImp();
        connection.setResource(resource);
        return connection;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized void connect() {
        if (connected || !canConnect()) {
            return;
        }
        if (!isSameDeviceConnected(true)) {
            getCommunicationSupportProvider().close();
            return;
        }
        connected = true;
        getCommunicationSupportProvider().getMonitoringManager().startMonitoring();
        onlineContent.add(connectionProvider);
        addOnlineInstances();
        status(NbBundle.getMessage(DefaultConnectionImp.class, "DefaultConnectionImp.connected",
                resource.getName(), getCommunicationSupportProvider().getLinkAddress()), true);
    }

    @Override
    public synchronized void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        getCommunicationSupportProvider().getMonitoringManager().stopMonitoring();
        onlineContent.set(List.of(), null);
        getCommunicationSupportProvider().close();
        status(NbBundle.getMessage(DefaultConnectionImp.class, "DefaultConnectionImp.disconnected"), false);
    }

    @Override
    public boolean isSameDeviceConnected(boolean notify) {
        CommunicationSupportProvider provider = getCommunicationSupportProvider();
        List<String> identification = new ArrayList<>();
        CommunicationSupportProvider.CommStatus commStatus = provider.readDeviceCommStatus(identification, null, null);
        String message = null;
        boolean same = false;
        if (commStatus != CommunicationSupportProvider.CommStatus.OK) {
            message = CommunicationSupportProvider.getCommStatusMessage(commStatus);
        } else {
            List<? extends String> device = provider.normalizeDeviceIdentification(identification);
            ResourceProperties properties = (ResourceProperties) getResourceLookup(ResourceProperties.class);
            same = properties.getDeviceName().equals(device.get(1)) && properties.getDeviceVersion().equals(device.get(2));
            if (!same) {
                message = NbBundle.getMessage(DefaultConnectionImp.class, "DefaultConnectionImp.otherDevice",
                        device.get(1), device.get(2), properties.getDeviceName(), properties.getDeviceVersion());
            }
        }
        if (message != null && notify) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message, NotifyDescriptor.WARNING_MESSAGE));
        }
        return same;
    }

    /**
     * Puts the online commands of the device into the connection's lookup once it is connected.
     */
    protected void addOnlineInstances() {
    }

    /**
     * @return the online objects while connected: the ConnectionProvider and the online commands
     */
    @Override
    public Lookup getLookup() {
        return onlineLookup;
    }

    private static void status(String message, boolean online) {
        for (StatusLineElementProvider element : Lookup.getDefault().lookupAll(StatusLineElementProvider.class)) {
            if (element instanceof CommunicationStatus) {
                ((CommunicationStatus) element).message(message);
                ((CommunicationStatus) element).setEnable(online);
            }
        }
    }
}
