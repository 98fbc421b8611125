/*
 * The memory areas of a PLC300 controller, in its resource's lookup: information, variables,
 * retentive variables, program, source code, recipes, variable map and screens, each with its
 * default size, header, largest size, the binary the build writes for it, its memory section and
 * its place in a download. The build reads their sizes for filesystem.bin (FilesystemStructR4) and
 * checks the binaries against them; the memory-area dialog edits them.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStructR4;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerRecipe;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerScreens;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

public class MemoryAreaSupport_PLC300 extends AbstractControllerMemoryArea implements ResourceLookup {

    protected static final short HEADER_SIZE = 100;

    protected Resource resource;
    private FilesystemStructR4 struct;

    public MemoryAreaSupport_PLC300() {
        getMapMemoryArea().put(AREAS.INFO, new MemoryArea(this, AREAS.INFO.name(), 512, 128, 1024, "info.bin", 11, 0, 200));
        getMapMemoryArea().put(AREAS.VOLATILE, new MemoryArea(this, AREAS.VOLATILE.name(), 61140, HEADER_SIZE, 972 * 1024, "volatile.bin", 3, 0, 200));
        getMapMemoryArea().put(AREAS.RETAIN, new MemoryArea(this, AREAS.RETAIN.name(), 20 * 1024, HEADER_SIZE, 972 * 1024, "retain.bin", 4, 0, 220));
        getMapMemoryArea().put(AREAS.LADDER, new MemoryArea(this, AREAS.LADDER.name(), 875 * 512, HEADER_SIZE, 972 * 1024, "ladder.bin", 5, 0, 400));
        getMapMemoryArea().put(AREAS.SOURCE, new MemoryArea(this, AREAS.SOURCE.name(), 250 * 1024, 0, 972 * 1024, "source.bin", 9, 0, 160));
        getMapMemoryArea().put(AREAS.RECIPE, new MemoryArea(this, AREAS.RECIPE.name(), 8 * 1024, 16, 972 * 1024, WpsCompilerRecipe.RECIPE_FILE, 10, 0, 180));
        getMapMemoryArea().put(AREAS.VARMAP, new MemoryArea(this, AREAS.VARMAP.name(), 52000, 0, 972 * 1024, "varmap.bin", 12, 0, 170));
        getMapMemoryArea().put(AREAS.SCREEN, new MemoryArea(this, AREAS.SCREEN.name(), 64 * 1024, 16, 972 * 1024, WpsCompilerScreens.SCREEN_FILE_NAME, 13, 0, 190));
        CANOPEN_AREA = 0;
        setTotalSize(1024 * 1024 - CANOPEN_AREA - HEADER_SIZE);
        setMaxAddress(getBaseAddress() + getTotalSize());
        setHeaderOffset(24);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        MemoryAreaSupport_PLC300 memoryArea = new MemoryAreaSupport_PLC300();
        memoryArea.setResource(resource);
        return memoryArea;
    }

    @Override
    public FilesystemStructR4 struct() {
        if (struct == null) {
            struct = new FilesystemStructR4(getBaseAddress());
        }
        return struct;
    }

    @Override
    public final void setResource(Resource resource) {
        this.resource = resource;
        this.memoryAreaFolder = resource.getResourcePropertiesFolder();
        this.workFolder = resource.getResourceWorkFolder();
    }
}
