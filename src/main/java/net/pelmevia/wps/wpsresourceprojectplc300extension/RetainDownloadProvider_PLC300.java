/*
 * Download provider for the retentive variables area (retain.bin) of a PLC300 1.50 or 1.70 resource: the binary goes to
 * the area's memory section once the build made it, and the RETAIN key becomes DOWNLOAD.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.AbstractResourceDownloadProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup")
})
public class RetainDownloadProvider_PLC300 extends AbstractResourceDownloadProvider {

    public RetainDownloadProvider_PLC300() {
        super(AbstractControllerMemoryArea.AREAS.RETAIN, ResourceProperties.KEY.RETAIN);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        var instance = new RetainDownloadProvider_PLC300();
        instance.setResource(resource);
        return instance;
    }
}
