/*
 * Download provider for the VARMAP memory area and the VARMAP resource-properties key. Downloading
 * is switched off because canDownload returns false. createResourceLookup produces a fresh
 * provider that carries the same resource.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.AbstractResourceDownloadProvider;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.util.lookup.ServiceProvider;

/**
 * Implementação de download do resource VARMAP para o CLP 300.
 *
 */
@ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup")
public class VarmapDownloadProvider_PLC300 extends AbstractResourceDownloadProvider {

    public VarmapDownloadProvider_PLC300() {
        super(AbstractControllerMemoryArea.AREAS.VARMAP, ResourceProperties.KEY.VARMAP);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // The resource field is inherited from the base class and copied so the new provider works
        // on the same resource.
        var instance = new VarmapDownloadProvider_PLC300();
        instance.setResource(resource);
        return instance;
    }

    @Override
    public boolean canDownload() {
        // Always false in this class; VarmapDownloadProvider_PLC300_170 overrides it to allow the
        // download.
        return false;
    }
}
