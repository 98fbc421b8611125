/*
 * Inherits the VARMAP area and key through the parent's constructor and only turns downloading on.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implementação de download do resource VARMAP para o CLP 300, com o download habilitado.
 *
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class VarmapDownloadProvider_PLC300_170 extends VarmapDownloadProvider_PLC300 {

    @Override
    public ResourceLookup createResourceLookup() {
        // Must build this subclass, otherwise the copy would inherit the parent's canDownload and
        // report false.
        var instance = new VarmapDownloadProvider_PLC300_170();
        instance.setResource(resource);
        return instance;
    }

    @Override
    public boolean canDownload() {
        return true;
    }
}
