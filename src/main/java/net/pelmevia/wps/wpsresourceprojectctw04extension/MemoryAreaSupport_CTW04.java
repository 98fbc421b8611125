/*
 * Defines a memory layout for a resource: the constructor registers one SOURCE area and fixes
 * total size, address limit and header offset. setResource points the inherited folders at the
 * resource's folders, createResourceLookup copies the setup for the same resource, and struct
 * lazily builds a filesystem structure.
 */
package net.pelmevia.wps.wpsresourceprojectctw04extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup")
public class MemoryAreaSupport_CTW04 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener{

    protected Resource resource;
    private FilesystemStruct struct;
    public MemoryAreaSupport_CTW04() {


        getMapMemoryArea().put(AREAS.SOURCE, new MemoryArea(this,
                AREAS.SOURCE.name(),
                0,
                0,
                0,
                "source.bin",
                10,
                0,
                100));


        setTotalSize(0x80000 - CANOPEN_AREA);
        // The limit is taken once, from the base address at construction time.
        setMaxAddress(getBaseAddress()+getTotalSize());
        setHeaderOffset(0x18);

    }


    @Override
    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_CTW04 retorno = new MemoryAreaSupport_CTW04();
        // Throws if this instance has no resource yet, because setResource reads folders from it.
        retorno.setResource(resource);
        return retorno;
    }

    public final void setResource(Resource resource){
        this.resource = resource;

        super.memoryAreaFolder = resource.getResourcePropertiesFolder();
        super.workFolder = resource.getResourceWorkFolder();
    }





    @Override
    public FilesystemStruct struct() {

        // Built on the first call only, so a later base-address change is not reflected.
        if(struct==null)
            struct = new FilesystemStruct(getBaseAddress());

        return this.struct;
    }
}
