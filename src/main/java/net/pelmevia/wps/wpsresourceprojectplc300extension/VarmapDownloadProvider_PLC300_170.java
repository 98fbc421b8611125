/*
 * Inherits the VARMAP area and key through the parent's constructor and only turns downloading on.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

/**
 * Implementação de download do resource VARMAP para o CLP 300, com o download habilitado.
 *
 */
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
