/*
 * Describes the controller's memory layout as a single SOURCE area backed by source.bin, then
 * binds copies to a Resource so the inherited folders point at that resource's properties and work
 * folders.
 */
package net.pelmevia.wps.wpsresourceprojectcfw11rbextension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup")
public class MemoryAreaSupport_CFW11_RB extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    private FilesystemStruct struct;

    public MemoryAreaSupport_CFW11_RB() {
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.SOURCE,new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.SOURCE.name(),0,0,0,"source.bin",10,0,100));
        setTotalSize(524288 - AbstractControllerMemoryArea.CANOPEN_AREA);
        // Must follow setTotalSize, since the maximum address is the base address plus the size
        // just set.
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);
    }

    public ResourceLookup createResourceLookup() {
        // The resource must already be set, because setResource dereferences it.
        MemoryAreaSupport_CFW11_RB memoryAreaSupport = new MemoryAreaSupport_CFW11_RB();
        memoryAreaSupport.setResource(resource);
        return memoryAreaSupport;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        // Built once from the base address on first call; later calls return the same struct.
        if(struct == null)
            struct = new FilesystemStruct(getBaseAddress());
        return struct;
    }
}
