/*
 * Describes this controller's memory: the constructor registers a source area and sets size
 * limits, and setResource points the inherited folders at the resource's folders.
 */
package net.pelmevia.wps.wpsresourceprojectplc1101extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup")
public class MemoryAreaSupport_PLC1101 extends AbstractControllerMemoryArea implements 
        ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    
    private FilesystemStruct struct;
    
    public MemoryAreaSupport_PLC1101() {
        super();
        this.getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.SOURCE, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.SOURCE.name(), 0, 0, 0, "source.bin", 10, 0, 100));
        // CANOPEN_AREA is inherited, and the space it names is taken out of the 524288 total.
        this.setTotalSize(524288-CANOPEN_AREA);
        // Uses the total size just set, so these two calls must keep this order.
        this.setMaxAddress(getBaseAddress() + getTotalSize());
        this.setHeaderOffset(24);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_PLC1101 memoryAreaSupport = new MemoryAreaSupport_PLC1101();
        // The copy shares this instance's resource, and setResource reads its folders at once, so
        // a null resource here throws NullPointerException.
        memoryAreaSupport.setResource(resource);
        return memoryAreaSupport;
    }

    @Override
    public final void setResource(Resource resource) {
        this.resource = resource;
        super.memoryAreaFolder = this.resource.getResourcePropertiesFolder();
        super.workFolder = this.resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        if (this.struct== null)
            this.struct = new FilesystemStruct(this.getBaseAddress());
        return this.struct;
    }
}
