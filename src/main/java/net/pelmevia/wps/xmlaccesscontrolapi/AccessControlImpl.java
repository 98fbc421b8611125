/*
 * The access rights of the logged-in user on a device's parameters, published in the global
 * context by the access control while a user is logged in: for each parameter, by its network id
 * (its Modbus address), whether it is shown and whether it is read-only. With no AccessControlImpl
 * in the global context the parameter editor gives every parameter full rights.
 */
package net.pelmevia.wps.xmlaccesscontrolapi;

import java.util.List;

public final class AccessControlImpl {

    private final List<AccessControlDeviceData> accessControlDeviceList;

    public AccessControlImpl(List<AccessControlDeviceData> accessControlDeviceList) {
        this.accessControlDeviceList = accessControlDeviceList;
    }

    public List<AccessControlDeviceData> getAccessControlDeviceList() {
        return accessControlDeviceList;
    }

    /** The rights on one parameter of the device. */
    public static final class AccessControlDeviceData {

        /** No parameter, no rights. */
        public static final AccessControlDeviceData EMPTY = new AccessControlDeviceData(-1, false, true);
        /** Full rights. */
        public static final AccessControlDeviceData ADMIN = new AccessControlDeviceData(-1, true, false);
        /** Reading only. */
        public static final AccessControlDeviceData GUEST = new AccessControlDeviceData(-1, true, true);

        private final int netId;
        private final boolean visible;
        private final boolean readOnly;

        public AccessControlDeviceData(int netId, boolean visible, boolean readOnly) {
            this.netId = netId;
            this.visible = visible;
            this.readOnly = readOnly;
        }

        public int getNetId() {
            return netId;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isReadOnly() {
            return readOnly;
        }
    }
}
