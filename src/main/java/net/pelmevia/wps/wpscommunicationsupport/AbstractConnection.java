/*
 * The link of one resource to its device, as the resource's lookup holds it: connect, disconnect,
 * whether the device is online and is the resource's device. While connected, its lookup holds
 * the online objects: the ConnectionProvider that stops the connection, and the commands that the
 * device offers online.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.util.Lookup;

public abstract class AbstractConnection implements Lookup.Provider {

    /**
     * Status of the device's program, in the order of the status codes that the device reports
     * and of the commands that set it (0 stop, 1 run, 2 delete).
     */
    public enum ProgramStatus {
        STOP, RUN, DELETE, ERROR
    }

    protected Resource resource;

    public abstract boolean isConnected();

    /** Connects to the device, after canConnect and the same-device check; tells the user why not. */
    public abstract void connect();

    public abstract void disconnect();

    /**
     * @param notify whether to tell the user when the device is another one or does not answer
     * @return whether the device at the link is the resource's device
     */
    public abstract boolean isSameDeviceConnected(boolean notify);

    /**
     * @return whether the resource is ready to be connected; by default it is
     */
    public boolean canConnect() {
        return true;
    }

    public Object getResourceLookup(Class<?> clazz) {
        return resource.getLookup().lookup(clazz);
    }

    public CommunicationSupportProvider getCommunicationSupportProvider() {
        return (CommunicationSupportProvider) getResourceLookup(CommunicationSupportProvider.class);
    }
}
