/*
 * Memory-area controller for the CFW700. The constructor registers a single SOURCE area and fixes
 * the memory size. setResource takes the properties and work folders from the project resource.
 * struct lazily builds a filesystem layout at the base address.
 */
package net.pelmevia.wps.wpsresourceprojectcfw700extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup")
public class MemoryAreaSupport_CFW700 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;

    private FilesystemStruct struct;

    public MemoryAreaSupport_CFW700() {
        super();
        getMapMemoryArea().put(AREAS.SOURCE, new MemoryArea(this, AREAS.SOURCE.name(), 0, 0, 0, "source.bin", 10, 0, 100));
        // The CANOPEN_AREA reserve is subtracted from the 524288 total, and the next call derives
        // the maximum address from this size, so the order must stay.
        setTotalSize(524288 - CANOPEN_AREA);
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(0x18);
    }

    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_CFW700 instanceExtension = new MemoryAreaSupport_CFW700();
        instanceExtension.setResource(resource);

        return instanceExtension;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        // The resource must be non-null, since both folders are read from it immediately.
        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        // The struct is built once and cached, so later base-address changes do not reach it.
        if (struct == null) {
            struct = new FilesystemStruct(getBaseAddress());
        }
        return struct;
    }
}
