/*
 * Read-only view on a device descriptor, the "device" file of the device catalogue: its memory
 * ranges by variable group, the datatypes it supports and the direct types (such as %IX or %MW)
 * that its ranges accept. Every answer is taken from the wrapped Device on each call.
 */
package net.pelmevia.wps.xmleqmtapi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Device;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;

public class DeviceWrapper {

    private final Device device;

    public DeviceWrapper(Device device) {
        this.device = device;
    }

    /**
     * The range of a variable group such as GLOBAL_IO, or null when the device defines none for
     * it.
     */
    public Range getRangeGroup(String group) {
        for (Range range : device.getRange()) {
            if (group.equals(range.getGroup())) {
                return range;
            }
        }
        return null;
    }

    public List<Range> getRangeList() {
        return device.getRange();
    }

    public Set<String> getDatatypeListNames() {
        return new HashSet<>(device.getDatatype());
    }

    /**
     * The direct types of all sub-ranges of all ranges.
     */
    public Set<String> getDirecttypeListNames() {
        Set<String> names = new HashSet<>();
        for (Range range : device.getRange()) {
            for (Range.Rdirecttype directType : range.getRdirecttype()) {
                names.addAll(directType.getDirecttype());
            }
        }
        return names;
    }
}
