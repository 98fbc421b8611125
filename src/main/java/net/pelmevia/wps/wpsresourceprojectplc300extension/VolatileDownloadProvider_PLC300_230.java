/*
 * Download provider for the same VOLATILE area and key as VolatileDownloadProvider_PLC300. It does
 * not override download or downloadResult, so the LOGEVENT key is never touched and only the base
 * behaviour applies.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.AbstractResourceDownloadProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implementação de download do resource VOLATILE para o CLP 300, sem tratamento do LOGEVENT.
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class VolatileDownloadProvider_PLC300_230 extends AbstractResourceDownloadProvider {
    public VolatileDownloadProvider_PLC300_230() {
        super(AbstractControllerMemoryArea.AREAS.VOLATILE, ResourceProperties.KEY.VOLATILE);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // Builds this class rather than the LOGEVENT-handling one, so copies also leave LOGEVENT
        // alone.
        var instance = new VolatileDownloadProvider_PLC300_230();
        instance.setResource(resource);
        return instance;
    }
}
