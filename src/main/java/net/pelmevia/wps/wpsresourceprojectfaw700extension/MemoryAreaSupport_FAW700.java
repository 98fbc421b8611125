/*
 * The constructor lays out the controller memory: one source area, a total size, a maximum address
 * and a header offset. setResource then points the inherited folders at the resource's folders.
 */
package net.pelmevia.wps.wpsresourceprojectfaw700extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup")
public class MemoryAreaSupport_FAW700 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener
{

    protected Resource resource;
    private FilesystemStruct struct;

    public MemoryAreaSupport_FAW700()
    {
        getMapMemoryArea().put(
            AREAS.SOURCE,
            new MemoryArea(
                this, AREAS.SOURCE.name(), 0, 0, 0, "source.bin", //$NON-NLS-1$
                10, 0, 100)
        );
        
        // The usable size is 0x80000 minus CANOPEN_AREA, and the maximum address adds that size to
        // getBaseAddress as it stands at construction.
        setTotalSize(0x80000 - CANOPEN_AREA);
        setMaxAddress(getBaseAddress() + getTotalSize());
        
        setHeaderOffset(24);
    }
   
    public ResourceLookup createResourceLookup()
    {
        MemoryAreaSupport_FAW700 memoryAreaSupport = new MemoryAreaSupport_FAW700();
        memoryAreaSupport.setResource(this.resource);
        return memoryAreaSupport;
    }
    
    public final void setResource(Resource resource)
    {
        this.resource = resource;
        
        // The resource must not be null, because both of its folders are read right away.
        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }
    
    @Override
    public FilesystemStruct struct()
    {
        // The struct is built on the first call only, so later base address changes never reach
        // it.
        if(this.struct == null)
        {
            this.struct = new FilesystemStruct(getBaseAddress());
        }
        return struct;
    }
}
