/*
 * What the device catalogue tells of a device's memory for a download: the parts of the binaries
 * that a firmware version takes (attribute "downloadRanges" of the version's Firmware folder,
 * "start-end,start-end" in byte offsets of a binary; without it the whole binaries) and where the
 * CANopen configuration goes (the CANopen area of the device's memory layout; 0 where it declares none).
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public final class DeviceConfig {

    private static final String DOWNLOAD_RANGES = "downloadRanges";

    private final String device;

    private DeviceConfig(String device) {
        this.device = device;
    }

    public static DeviceConfig getDeviceConfig(String device) {
        return new DeviceConfig(device);
    }

    /**
     * @return the [start, end) byte ranges of a binary that the version takes; empty for all
     */
    public List<int[]> getDownloadRanges(Float version) {
        FileObject firmware = FileUtil.getConfigFile(EqmtInfo.DEVICE_FOLDER + "/" + device + "/" + EqmtInfo.FIRMWARE_FOLDER
                + "/" + String.format(Locale.US, "%.2f", version));
        Object ranges = firmware == null ? null : firmware.getAttribute(DOWNLOAD_RANGES);
        List<int[]> result = new ArrayList<>();
        if (ranges != null) {
            for (String range : ranges.toString().split(",")) {
                String[] bounds = range.trim().split("-");
                result.add(new int[]{Integer.decode(bounds[0].trim()), Integer.decode(bounds[1].trim())});
            }
        }
        return result;
    }

    public int getCANopenAddress(AbstractControllerMemoryArea.MemoryArea area) {
        return area == null ? 0 : area.getAddress();
    }

    public byte getCANopenSection(AbstractControllerMemoryArea.MemoryArea area) {
        return area == null ? 0 : (byte) area.getSection();
    }

    public int getCANopenDownloadOrder(AbstractControllerMemoryArea.MemoryArea area) {
        return area == null ? 0 : area.getDownloadOrder();
    }
}
