/*
 * Describes the SSW7000 flash memory area and the filesystem structure placed on it. The
 * constructor sets the total size, maximum address and header offset. setResource then points the
 * inherited folders at the resource's properties and work folders. struct() lazily builds a
 * FilesystemStruct from the base address. createResourceLookup gives each copy the same resource
 * but its own struct.
 */
package net.pelmevia.wps.wpsresourceprojectssw7000extension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

/**
 * Implementação de AbstractControllerMemoryArea para o SSW7000
 */
@ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup")
public class MemoryAreaSupport_SSW7000 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    //definicao de atributos herdados
    protected Resource resource;

    private FilesystemStruct struct;

    /**
     * The maximum address is computed from the total size, so the total size must be set first.
     */
    public MemoryAreaSupport_SSW7000(){
        //defindo tamanho total 512kbyte to flash
        //devendo ser retirado o tamanho da área do canopen
        setTotalSize((512 * 1024) - CANOPEN_AREA);

        //definindo endereco maximo
        setMaxAddress(getBaseAddress() + getTotalSize());

        //definindo o offset do primeiro cabecalho
        setHeaderOffset(24);
    }

    @Override
    public ResourceLookup createResourceLookup(){
        final MemoryAreaSupport_SSW7000 memoryAreaSupport = new MemoryAreaSupport_SSW7000();
        memoryAreaSupport.setResource(resource);
        return memoryAreaSupport;
    }

    @Override
    public final void setResource(final Resource r) {
        resource = r;
        // The resource must not be null, since its folders are read right away; calling
        // createResourceLookup before any resource is set therefore fails here.
        memoryAreaFolder = resource.getResourcePropertiesFolder();
        workFolder = resource.getResourceWorkFolder();
    }

    @Override
    public FilesystemStruct struct() {
        // The struct is built once per instance and reused by later calls.
        if(struct == null){
            struct = new FilesystemStruct(getBaseAddress());
        }

        return struct;
    }
}
