/*
 * Download provider for the VOLATILE memory area that also drives the LOGEVENT resource key. After
 * the base download it marks LOGEVENT as COMPILE. After a successful result it marks LOGEVENT as
 * DOWNLOAD.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.AbstractResourceDownloadProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implementação de download do resource VOLATILE para o CLP 300.
 *
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup")
})
public class VolatileDownloadProvider_PLC300 extends AbstractResourceDownloadProvider {

    public VolatileDownloadProvider_PLC300() {
        super(
                AbstractControllerMemoryArea.AREAS.VOLATILE,
                ResourceProperties.KEY.VOLATILE
        );
    }

    @Override
    public ResourceLookup createResourceLookup() {
        var instance = new VolatileDownloadProvider_PLC300();
        instance.setResource(resource);
        return instance;
    }

    @Override
    public void download() {
        // The base download runs first; only then is LOGEVENT set to COMPILE.
        super.download();
        getResourceProperties().setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.COMPILE);
    }

    @Override
    public void downloadResult(boolean result) {
        // On a false result nothing runs: the base class is not notified and LOGEVENT keeps
        // whatever status it had, such as COMPILE from download.
        if (result) {
            super.downloadResult(result);
            getResourceProperties().setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.DOWNLOAD);
        }
    }
}
