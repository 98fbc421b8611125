/*
 * The catalogue entry of a resource's device: its descriptor, parameter file, function blocks and
 * firmware version, read from the device catalogue for the device, version and electrical ranges
 * in the resource's properties.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.pelmevia.wps.xmleqmtapi.DeviceWrapper;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;

public class ResourceDevice {

    private final ResourceProperties properties;

    private DeviceWrapper deviceInfo;

    public ResourceDevice(ResourceProperties properties) {
        this.properties = properties;
    }

    /**
     * @return the device descriptor of the resource's device and version
     */
    public synchronized DeviceWrapper getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceWrapper(EqmtInfo.deviceVersion(properties.getDeviceName(), properties.getDeviceVersion(),
                    properties.getDeviceVoltage(), properties.getDeviceCurrent(), properties.getDeviceFrequency()));
        }
        return deviceInfo;
    }

    /**
     * @return the index in the firmware of each function block, by block name, from the
     * attribute {@value EqmtInfo#FUNCTION_BLOCK_INDEX_ATTRIBUTE} of the catalogue's block files
     */
    public Map<String, Integer> getFirmwareIndexMap() {
        Map<String, Integer> map = new HashMap<>();
        FileObject root = EqmtInfo.functionBlocksRoot(properties.getDeviceName(), properties.getDeviceVersion(),
                properties.getDeviceVoltage(), properties.getDeviceCurrent(), properties.getDeviceFrequency());
        if (root != null) {
            Enumeration<? extends FileObject> files = root.getData(true);
            while (files.hasMoreElements()) {
                FileObject file = files.nextElement();
                Object index = file.getAttribute(EqmtInfo.FUNCTION_BLOCK_INDEX_ATTRIBUTE);
                if (index instanceof Integer) {
                    map.put(file.getName(), (Integer) index);
                }
            }
        }
        return map;
    }

    /**
     * @return the catalogue's parameter definition file of the device, or {@code null}
     */
    public FileObject getParameterFile() {
        FileObject folder = EqmtInfo.getFinalPath(properties.getDeviceName(), properties.getDeviceVersion(),
                properties.getDeviceVoltage(), properties.getDeviceCurrent(), properties.getDeviceFrequency(),
                EqmtInfo.PARAMETER_FILE, false);
        return folder == null ? null : folder.getFileObject(EqmtInfo.PARAMETER_FILE);
    }

    /**
     * @return the firmware version as a number, "1.70" giving 1.7
     */
    public float getVersionNumberFormat() {
        int[] version = properties.getDeviceVersionNumber();
        return version[0] + version[1] / 100f;
    }

    public Set<FileObject> paletteData(EqmtInfo.ActivePoe activePoe) {
        return EqmtInfo.paletteData(properties.getDeviceName(), properties.getDeviceVersion(),
                properties.getDeviceVoltage(), properties.getDeviceCurrent(), properties.getDeviceFrequency(), activePoe);
    }

}
