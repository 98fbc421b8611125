/*
 * The devices of one scope window, keyed by their address in the order they were added. The CSV
 * import pairs its columns with the devices in this order, and the channel table and chart list
 * the enabled channels in it too. Device ids run from 1 and are reused once a device is removed;
 * a channel's id (deviceId * 10 + channel) and its colour slot rest on them.
 */
package net.pelmevia.wps.engineeringscope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScopeModel {

    private final Map<String, Device> deviceMap = new LinkedHashMap<>();

    /**
     * The live map: callers clear it and remove devices through it.
     */
    public Map<String, Device> getDeviceMap() {
        return deviceMap;
    }

    public void addDevice(String address, Device device) {
        deviceMap.put(address, device);
    }

    public Device getDevice(String address) {
        return deviceMap.get(address);
    }

    /**
     * The enabled channels of every device, device by device in map order.
     */
    public List<Channel> getAllEnabledChannels() {
        List<Channel> channels = new ArrayList<>();
        deviceMap.values().forEach(device -> channels.addAll(device.getEnabledChannels()));
        return channels;
    }

    /**
     * The lowest device id from 1 up that no device of the map holds.
     */
    public int getFreeDeviceId() {
        int id = 1;
        while (isUsed(id)) {
            id++;
        }
        return id;
    }

    private boolean isUsed(int id) {
        return deviceMap.values().stream().anyMatch(device -> device.getDeviceId() == id);
    }
}
