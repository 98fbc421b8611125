/*
 * The download of one memory area of a resource: its binary in the work folder goes to the area's
 * section and address of the device's memory, in the area's download order, as the resource's
 * memory-area controller describes it. It is downloaded once its part of the application (KEY) is
 * built; the download sets the part back to built until it ends well, then to downloaded.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.List;

import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.filesystems.FileObject;

public abstract class AbstractResourceDownloadProvider implements DownloadProvider, ResourceLookup {

    protected Resource resource;
    private final AbstractControllerMemoryArea.AREAS area;
    private final ResourceProperties.KEY key;

    protected AbstractResourceDownloadProvider(AbstractControllerMemoryArea.AREAS area, ResourceProperties.KEY key) {
        this.area = area;
        this.key = key;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public Resource getResource() {
        return resource;
    }

    protected ResourceProperties getResourceProperties() {
        return resource.getLookup().lookup(ResourceProperties.class);
    }

    /** @return the area in the resource's memory layout; null when the device has none */
    private AbstractControllerMemoryArea.MemoryArea memoryArea() {
        AbstractControllerMemoryArea memory = resource.getLookup().lookup(AbstractControllerMemoryArea.class);
        return memory == null ? null : memory.getMapMemoryArea().get(area);
    }

    @Override
    public boolean canDownload() {
        return getResourceProperties().verifyKeys(ResourceProperties.STATUS.COMPILE, key) && memoryArea() != null && getBinFile() != null;
    }

    @Override
    public void download() {
        getResourceProperties().setKey(key, ResourceProperties.STATUS.COMPILE);
    }

    @Override
    public void downloadResult(boolean success) {
        if (success) {
            getResourceProperties().setKey(key, ResourceProperties.STATUS.DOWNLOAD);
        }
    }

    @Override
    public int getAddress() {
        return memoryArea().getAddress();
    }

    @Override
    public byte getSection() {
        return (byte) memoryArea().getSection();
    }

    @Override
    public int getDownloadOrder() {
        return memoryArea().getDownloadOrder();
    }

    /** @return -1: a memory area is reached by its section, not by a POU */
    @Override
    public short getPouCallIndex() {
        return -1;
    }

    @Override
    public FileObject getBinFile() {
        String name = memoryArea().getBinFile();
        return name.isEmpty() ? null : resource.getResourceWorkFolder().getFileObject(name);
    }

    /** @return no ranges: the whole binary is downloaded */
    @Override
    public List<int[]> getDownloadRanges() {
        return List.of();
    }
}
