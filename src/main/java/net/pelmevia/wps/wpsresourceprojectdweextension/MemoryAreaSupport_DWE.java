/*
 * Models a controller memory area of fixed size, bound to a project resource's folders, with a
 * filesystem struct built lazily at its base address.
 */
package net.pelmevia.wps.wpsresourceprojectdweextension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup")
public class MemoryAreaSupport_DWE extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    private FilesystemStruct struct;

    public MemoryAreaSupport_DWE() {
        // 512 KiB minus the area reserved for CANopen
        super.setTotalSize(524288 - CANOPEN_AREA);
        // Must follow setTotalSize because it reads that size; the limit is the base address plus
        // the total size.
        super.setMaxAddress(getBaseAddress() + getTotalSize());
        super.setHeaderOffset(24);
    }

    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_DWE memoryArea_dwe = new MemoryAreaSupport_DWE();
        memoryArea_dwe.setResource(resource);
        return memoryArea_dwe;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        // Both folders come from the resource, so a null resource fails here.
        memoryAreaFolder = resource.getResourcePropertiesFolder();
        workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        // Built once on first call and then reused, so it keeps the base address seen at that
        // moment.
        if (struct == null){

            struct = new FilesystemStruct(getBaseAddress());
        }
        return struct;
    }
}
