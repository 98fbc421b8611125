/*
 * The value holders of one column (user or monitored) of a parameter file, one per parameter id:
 * a parameter shown in several groups, and a control trigger, share the same holder. A holder
 * keeps the raw value; a value set from the file or the device (setDeviceUpdate) and one typed
 * by the user (setValue) are told apart to its listeners by the event name.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public final class ParameterRegistry {

    /** Fired when the value came from the file or the device. */
    public static final String PROP_DEVICE_UPDATE = "PropDeviceUpdate";
    /** Fired when the user changed the value. */
    public static final String PROP_VALUE = "PropValue";

    private final Map<String, ParameterValue> values = new HashMap<>();

    public ParameterRegistry() {
    }

    /**
     * @return the holder of the parameter of that id, made on the first call
     */
    public synchronized ParameterValue find(String id, String name) {
        return values.computeIfAbsent(id, k -> new ParameterValue(id, name));
    }

    public static final class ParameterValue {

        private final String id;
        private final String name;
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);
        private volatile long value;
        private volatile boolean empty = true;

        private ParameterValue(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getValue() {
            return value;
        }

        /** @return whether no value was set since the holder was made or emptied */
        public boolean isEmpty() {
            return empty;
        }

        /**
         * Sets a value read from the file or the device.
         *
         * @param data a Number (a Boolean counts as 0 or 1)
         */
        public void setDeviceUpdate(Object data) {
            long old = value;
            boolean wasEmpty = empty;
            value = data instanceof Boolean ? (((Boolean) data) ? 1 : 0) : ((Number) data).longValue();
            empty = false;
            support.firePropertyChange(PROP_DEVICE_UPDATE, wasEmpty ? null : (Object) old, value);
        }

        /** Sets a value typed by the user. */
        public void setValue(long newValue) {
            long old = value;
            value = newValue;
            empty = false;
            support.firePropertyChange(PROP_VALUE, null, value);
        }

        /** Forgets the value, as a monitored column does when monitoring stops. */
        public void setEmpty() {
            empty = true;
            value = 0;
        }

        public String getParamterId() {
            return id;
        }

        public String getParamterName() {
            return name;
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
            support.addPropertyChangeListener(l);
        }

        public void removePropertyChangeListener(PropertyChangeListener l) {
            support.removePropertyChangeListener(l);
        }
    }
}
