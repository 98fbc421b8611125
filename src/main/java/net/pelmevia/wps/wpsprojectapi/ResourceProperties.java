/*
 * The properties of one resource (device, firmware version, electrical ranges, author, main
 * parameter file ...), kept in the file resource.properties of its properties folder. Besides the
 * plain keys it keeps, for each part of the application (KEY), how far that part has come:
 * edited, compiled or downloaded (STATUS). Every change is written to the file at once.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class ResourceProperties extends Properties {

    /** Name of the file that holds the properties, in the resource properties folder. */
    public static final String FILE_NAME = "resource.properties";

    public static final String DEVICE_NAME = "device.name";
    public static final String DEVICE_VERSION = "device.version";
    public static final String DEVICE_VOLTAGE = "device.voltage";
    public static final String DEVICE_CURRENT = "device.current";
    public static final String DEVICE_FREQUENCY = "device.frequency";
    public static final String RESOURCE_NAME = "resource.name";

    private static final String STATUS_PREFIX = "status.";
    private static final String HOT_DOWNLOAD = "resource.hotDownload";
    private static final String UNIQUE_ID = "resource.uniqueId";

    /** The parts of a resource's application whose build state is followed. */
    public enum KEY {
        ALARM, AXES, CAMPROFILE, CANOPEN, CLOUD_SERVICES, HEADER, INFO, LADDER, LOGEVENT, RECIPE,
        RETAIN, SCREEN, SETUP, TASK, USER_PARAMETER, VARMAP, VOLATILE
    }

    /** How far a part has come, in order. */
    public enum STATUS {
        EDIT, COMPILE, DOWNLOAD
    }

    private final transient FileObject file;

    /**
     * Reads the properties of a resource.
     *
     * @param file the properties file; it is written on each change
     */
    public ResourceProperties(FileObject file) {
        this.file = file;
        try (InputStream in = file.getInputStream()) {
            load(in);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        Object old = super.setProperty(key, value);
        store();
        return old;
    }

    /** Writes the properties to their file. */
    public synchronized void store() {
        try (OutputStream out = file.getOutputStream()) {
            store(out, null);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void setKey(KEY key, STATUS status) {
        setProperty(STATUS_PREFIX + key.name(), status.name());
    }

    /**
     * Checks the state of parts of the application.
     *
     * @param status the least status wanted
     * @param keys the parts to check; with none, every part that has a status, and a resource
     *     with no status yet (never built) has not reached it
     * @return {@code true} when each part has reached at least the status
     */
    public boolean verifyKeys(STATUS status, KEY... keys) {
        if (keys.length == 0) {
            boolean any = false;
            for (String name : stringPropertyNames()) {
                if (name.startsWith(STATUS_PREFIX)) {
                    if (STATUS.valueOf(getProperty(name)).compareTo(status) < 0) {
                        return false;
                    }
                    any = true;
                }
            }
            return any;
        }
        for (KEY key : keys) {
            String value = getProperty(STATUS_PREFIX + key.name());
            if (value == null || STATUS.valueOf(value).compareTo(status) < 0) {
                return false;
            }
        }
        return true;
    }

    public String getDeviceName() {
        return getProperty(DEVICE_NAME);
    }

    public String getDeviceVersion() {
        return getProperty(DEVICE_VERSION);
    }

    public String getDeviceVoltage() {
        return getProperty(DEVICE_VOLTAGE);
    }

    public String getDeviceCurrent() {
        return getProperty(DEVICE_CURRENT);
    }

    public String getDeviceFrequency() {
        return getProperty(DEVICE_FREQUENCY);
    }

    public int[] getDeviceVersionNumber() {
        return EqmtInfo.versionStringToInt(getDeviceVersion());
    }

    public boolean isHotDownloadEnabled() {
        return Boolean.parseBoolean(getProperty(HOT_DOWNLOAD, Boolean.FALSE.toString()));
    }

    public void setHotDownloadEnabled(boolean enabled) {
        setProperty(HOT_DOWNLOAD, Boolean.toString(enabled));
    }

    public String getUniqueId() {
        return getProperty(UNIQUE_ID);
    }

    public void setUniqueId(String uniqueId) {
        setProperty(UNIQUE_ID, uniqueId);
    }

}
