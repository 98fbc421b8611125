/*
 * Link to a device through the gateway process. The gateway listens for Modbus TCP on a host and
 * port and reaches the device over TCP or a serial line; the gateway connection client keeps those
 * settings, stores them in the module's preferences and shows them in the customizer panel. The
 * provider also turns a device identification (index 1 name, 2 firmware version, 3 voltage, 4
 * current, 5 frequency) into the names that the device catalogue of EqmtInfo uses.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

public class CommunicationSupportProvider {

    private final GatewayConnectionClient gatewayConnectionClient = new GatewayConnectionClient();

    public CommunicationSupportProvider() {
    }

    /**
     * The one client of this provider, so its settings and its panel are shared by every caller.
     */
    public GatewayConnectionClient getGatewayConnectionClient() {
        return gatewayConnectionClient;
    }

    /**
     * Returns a copy with every entry trimmed (a null entry becomes empty) and the version at index
     * 2 written as a firmware folder of the catalogue: a prefix before the first digit is dropped,
     * major and minor give "x.yy", and a device found in the catalogue gets the nearest of its
     * versions, as EqmtInfo.getValidVersion picks it. Example: "V2.1.3" of a device whose
     * catalogue holds 1.00 and 2.00 gives "2.00". A version that does not parse stays as read.
     */
    public List<? extends String> normalizeDeviceIdentification(List<? extends String> identification) {
        List<String> normalized = new ArrayList<>();
        for (String entry : identification) {
            normalized.add(entry == null ? "" : entry.trim());
        }
        if (normalized.size() > 2) {
            normalized.set(2, catalogueVersion(normalized.get(1), normalized.get(2)));
        }
        return normalized;
    }

    private static String catalogueVersion(String device, String version) {
        int[] intVersion = EqmtInfo.versionStringToInt(version.replaceFirst("^\\D+", ""));
        if (intVersion.length < 2) {
            return version;
        }
        String shortVersion = EqmtInfo.versionIntToString(new int[]{intVersion[0], intVersion[1]});
        // getValidVersion needs the device folder and at least one version folder with a device
        // file.
        if (!device.isEmpty() && EqmtInfo.devices().getFileObject(device) != null
                && EqmtInfo.listIfHas(EqmtInfo.versions(device), true, EqmtInfo.DEVICE_FILE, null).length > 0) {
            return EqmtInfo.getValidVersion(device, shortVersion);
        }
        return shortVersion;
    }
}
