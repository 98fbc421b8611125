/*
 * Builds the memory map in the constructor: one SOURCE area, total size 512 × 1024 minus
 * CANOPEN_AREA, and header offset 24. setResource binds folders, and struct() lazily builds a
 * filesystem descriptor at the base address.
 */
package net.pelmevia.wps.wpsresourceprojectcfw701extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup")
public class MemoryAreaSupport_CFW701 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    private FilesystemStruct struct;

    public MemoryAreaSupport_CFW701() {
        
        // Registered under its enum key, labelled with the enum name and backed by source.bin.
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.SOURCE, new MemoryArea(this, AbstractControllerMemoryArea.AREAS.SOURCE.name(), 0, 0, 0, "source.bin", 10, 0, 100));

        setTotalSize(512 * 1024 - CANOPEN_AREA);
        // Must come after setTotalSize, as the limit is base address plus that size.
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);

    }

    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_CFW701 newInstanceDefault = new MemoryAreaSupport_CFW701();
        newInstanceDefault.setResource(resource);
        return newInstanceDefault;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        // Requires a non-null resource; both folders are captured at this call.
        this.memoryAreaFolder = resource.getResourcePropertiesFolder();
        this.workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        if (this.struct == null) {
            this.struct = new FilesystemStruct(getBaseAddress());
        }
        return struct;
    }

}
