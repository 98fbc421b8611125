/*
 * Compares the application on the device with the built one, area by area: the CRC16 and size of
 * each area's binary in the work folder against the CRC16 of as many bytes read back from the
 * area's section of the device's memory.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.Map;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsutilities.communication.CRC;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup")
})
public class DefaultCompareDeviceApplication implements ResourceLookup {

    /** Bytes read with one memory request: its size in bits must fit a short. */
    private static final int PART = 4000;

    private Resource resource;

    /** The size and CRC16 of an area's bytes. */
    public static class CrcInfo {

        private final int size;
        private final int crc;

        CrcInfo(byte[] bytes) {
            this.size = bytes.length;
            this.crc = CRC.calculateCRC16(bytes, 0, bytes.length);
        }

        public boolean equalsTo(CrcInfo other) {
            return other != null && size == other.size && crc == other.crc;
        }
    }

    @Override
    public ResourceLookup createResourceLookup() {
        DefaultCompareDeviceApplication compare = new DefaultCompareDeviceApplication();
        compare.setResource(resource);
        return compare;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * @param notify whether to tell the user when the device does not answer
     * @return per area with a binary, the built and the device's CRC; null when the device does
     * not answer
     */
    public EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<? extends CrcInfo, ? extends CrcInfo>> compareCrc(
            AbstractControllerMemoryArea memoryArea, FileObject workFolder, boolean notify) {
        CommunicationSupportProvider provider = resource.getLookup().lookup(CommunicationSupportProvider.class);
        EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<? extends CrcInfo, ? extends CrcInfo>> result = new EnumMap<>(AbstractControllerMemoryArea.AREAS.class);
        for (AbstractControllerMemoryArea.AREAS area : memoryArea.getAreas()) {
            AbstractControllerMemoryArea.MemoryArea memory = memoryArea.getMapMemoryArea().get(area);
            FileObject file = memory.getBinFile().isEmpty() ? null : workFolder.getFileObject(memory.getBinFile());
            byte[] built;
            try {
                built = file == null ? new byte[0] : file.asBytes();
            } catch (IOException ex) {
                built = new byte[0];
            }
            ByteArrayOutputStream device = new ByteArrayOutputStream();
            while (device.size() < built.length) {
                int part = Math.min(PART, built.length - device.size());
                CommunicationSupportProvider.ReadResult read = provider.readData((short) -1, memory.getAddress() + device.size(),
                        (short) (part * 8), (byte) memory.getSection());
                if (read.getStatus() != CommunicationSupportProvider.Status.OK) {
                    if (notify) {
                        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                                CommunicationSupportProvider.getCommStatusMessage(CommunicationSupportProvider.CommStatus.NO_RESPONSE),
                                NotifyDescriptor.WARNING_MESSAGE));
                    }
                    return null;
                }
                device.writeBytes(read.getResult());
            }
            result.put(area, new AbstractMap.SimpleEntry<>(new CrcInfo(built), new CrcInfo(device.toByteArray())));
        }
        return result;
    }
}
