/*
 * Controller memory area whose size and header offset are fixed in the constructor, and whose
 * folders come from the resource passed to setResource. createResourceLookup builds a fresh area
 * bound to the same resource, and struct() builds one FilesystemStruct at the base address on
 * first call, then reuses it.
 */
package net.pelmevia.wps.wpsresourceprojecthsw100extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup")
public class MemoryAreaSupport_HSW100 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {


    protected Resource resource;

    private FilesystemStruct struct;

    public MemoryAreaSupport_HSW100() {
        super();
        setTotalSize(0x80000 - CANOPEN_AREA);
        // Must follow setTotalSize, since the maximum address is the base address plus the
        // already-reduced total size.
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);
    }

    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_HSW100 s = new MemoryAreaSupport_HSW100();
        s.setResource(resource);
        return s;
    }

    public final void setResource(Resource resource) {
        this.resource = resource;
        // A null resource throws NullPointerException here, after `this.resource` has already been
        // set.
        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        if (struct == null)
            struct = new FilesystemStruct(getBaseAddress());
        return struct;
    }
}
