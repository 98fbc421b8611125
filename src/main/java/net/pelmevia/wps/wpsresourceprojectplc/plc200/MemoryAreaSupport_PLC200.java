/*
 * Describes this controller's memory layout. The constructor registers each named area (info,
 * volatile, retain, ladder, source, recipe, varmap) with its sizes, backing file name and numeric
 * parameters. It then fixes the total size, maximum address and header offset. setResource
 * supplies the folders that the inherited code works with. struct lazily builds a
 * FilesystemStructR5 for the base address.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStructR5;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup")
public class MemoryAreaSupport_PLC200 extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

    protected Resource resource;
    /**
     * Header size given to several areas and also subtracted from the total memory size.
     */
    protected static final short HEADER_SIZE = 100;
    private FilesystemStructR5 struct;

    public MemoryAreaSupport_PLC200() {

        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.INFO, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.INFO.name(), 512, 128, 1 * 1024, "info.bin", 11, 0, 200));
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.VOLATILE, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.VOLATILE.name(), 61140, HEADER_SIZE, 972 * 1024, "volatile.bin", 3, 0, 200));


        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.RETAIN, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.RETAIN.name(), 20 * 1024, HEADER_SIZE, 972 * 1024, "retain.bin", 4, 0, 220));
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.LADDER, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.LADDER.name(), 875 * 512, HEADER_SIZE, 972 * 1024, "ladder.bin", 5, 0, 400));
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.SOURCE, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.SOURCE.name(), 250 * 1024, 0, 972 * 1024, "source.bin", 9, 0, 160));

        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.RECIPE, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.RECIPE.name(), 8 * 1024, 16, 972 * 1024, "RecipeListProvider.BIN", 10, 0, 180));
        getMapMemoryArea().put(AbstractControllerMemoryArea.AREAS.VARMAP, new AbstractControllerMemoryArea.MemoryArea(this, AbstractControllerMemoryArea.AREAS.VARMAP.name(), 52000, 0, 972 * 1024, "varmap.bin", 12, 0, 170));

        // This inherited field is zero here, so nothing is deducted for it from the total.
        CANOPEN_AREA = 0;

        // 1 * 1024 * 1024 - 0 - 100 gives 1048476; the maximum address is then the base address
        // plus that value.
        setTotalSize(1 * 1024 * 1024 - CANOPEN_AREA - HEADER_SIZE);
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);
    }

    public ResourceLookup createResourceLookup() {
        // Returns a new instance, rebuilt by the constructor, bound to the same resource.
        MemoryAreaSupport_PLC200 memoryArea = new MemoryAreaSupport_PLC200();
        memoryArea.setResource(resource);
        return memoryArea;
    }

    @Override
    public FilesystemStructR5 struct() {
        // Built once from the base address on the first call and cached; a later change to the
        // base address does not reach the cached struct.
        if (struct == null) {
            struct = new FilesystemStructR5(getBaseAddress());
        }
        return struct;
    }

    /**
     * resource must not be null, because its properties folder and work folder are read at once
     * into the inherited folder fields.
     */
    public final void setResource(Resource resource) {
        this.resource = resource;
        this.memoryAreaFolder = resource.getResourcePropertiesFolder();
        this.workFolder = resource.getResourceWorkFolder();
    }
}
