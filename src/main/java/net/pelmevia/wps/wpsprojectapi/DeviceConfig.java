/*
 * The download settings of a device, read from the device catalogue: a firmware version's folder
 * may carry the attribute "downloadRanges" ("start-end,start-end", byte offsets, end exclusive)
 * that limits which parts of a binary are written to the device. Without it the whole file is.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;

public final class DeviceConfig {

    public static final String DOWNLOAD_RANGES_ATTRIBUTE = "downloadRanges";

    private final String device;

    private DeviceConfig(String device) {
        this.device = device;
    }

    public static DeviceConfig getDeviceConfig(String device) {
        return new DeviceConfig(device);
    }

    /**
     * @param version the firmware version, such as 2.1f for "2.10"
     * @return the ranges {start, end} to write; empty for the whole file
     */
    public List<int[]> getDownloadRanges(float version) {
        List<int[]> ranges = new ArrayList<>();
        FileObject folder = EqmtInfo.getVersionFolder(device, String.format(Locale.US, "%.2f", version));
        Object attribute = folder == null ? null : folder.getAttribute(DOWNLOAD_RANGES_ATTRIBUTE);
        if (attribute != null) {
            for (String range : attribute.toString().split(",")) {
                String[] bounds = range.trim().split("-");
                ranges.add(new int[]{Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim())});
            }
        }
        return ranges;
    }
}
