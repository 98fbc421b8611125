/*
 * Sets up the controller memory layout for a resource: a single SOURCE area, a total size of 512
 * KB minus CANOPEN_AREA, and a header offset of 24. createResourceLookup builds a fresh instance
 * bound to the same resource, and setResource points the inherited folders at that resource's
 * folders.
 */
package net.pelmevia.wps.wpsresourceprojectcfw09pmextension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup")
public class MemoryAreaSupport_CFW09 extends AbstractControllerMemoryArea
        implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    private FilesystemStruct struct;

    public MemoryAreaSupport_CFW09() {
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.SOURCE, new MemoryArea(this, AbstractControllerMemoryArea.AREAS.SOURCE.name(),0, 0, 0, "source.bin",10,0,100));
        setTotalSize(512 * 1024 - CANOPEN_AREA); //512 kb
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);
    }

    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_CFW09 memoryAreaSupport = new MemoryAreaSupport_CFW09();
        memoryAreaSupport.setResource(resource);
        return memoryAreaSupport;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        // The resource must be non-null, because its folders are read right away and a null
        // argument throws a NullPointerException here.
        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        // The struct is built on first use and then cached, so later base-address changes do not
        // reach it.
        if (struct == null) {
            struct = new FilesystemStruct(getBaseAddress());
        }
        return struct;
    }
}
