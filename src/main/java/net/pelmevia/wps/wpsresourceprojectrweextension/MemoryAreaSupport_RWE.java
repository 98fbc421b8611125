/*
 * Sets up a controller memory area with a fixed size, takes its folders from a project resource,
 * and lazily builds one filesystem struct at the area's base address.
 */
package net.pelmevia.wps.wpsresourceprojectrweextension;

import java.beans.PropertyChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup")
public class MemoryAreaSupport_RWE extends AbstractControllerMemoryArea implements ResourceLookup, PropertyChangeListener {

  protected Resource resource;
  private FilesystemStruct struct;

  public MemoryAreaSupport_RWE() {
    setTotalSize(512 * 1024 - CANOPEN_AREA);
    // Must follow setTotalSize, because the limit is computed from the total size.
    setMaxAddress(getBaseAddress() + getTotalSize());
    setHeaderOffset(24);
  }

  public ResourceLookup createResourceLookup() {
    MemoryAreaSupport_RWE memoryAreaSupport = new MemoryAreaSupport_RWE();
    memoryAreaSupport.setResource(resource);
    return memoryAreaSupport;
  }

  public final void setResource(Resource resource) {
    this.resource = resource;
    // Both folders are read from the resource, so a null resource fails here.
    memoryAreaFolder = resource.getResourcePropertiesFolder();
    workFolder = resource.getResourceWorkFolder();
  }

  @Override
  public FilesystemStruct struct() {
    // Built on the first call and reused after that.
    if (struct == null) {
      struct = new FilesystemStruct(getBaseAddress());
    }

    return struct;
  }

}
