/*
 * Handles ECMI resource downloads through the CFW300 download controller, changing only how the
 * program is started. Lookups made by createResourceLookup get a new controller that shares this
 * controller's resource.
 */
package net.pelmevia.wps.wpsresourceprojectecmiextension;

import net.pelmevia.wps.wpscommunicationsupport.AbstractDownloadDataExchange;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.ResourceDownloadController_CFW300;

/**
 * Controller to ECMI resource downloads.
 */
public class ResourceDownloadController_ECMI extends ResourceDownloadController_CFW300 {

    /**
     * Starts the program by calling the exchange controller directly, with no ECMI-specific steps
     * before or after that call.
     */
    @Override
    protected void startProgram(AbstractDownloadDataExchange dataExchangeController) {
        dataExchangeController.startProgram();
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // Each lookup gets its own controller instance, so download state is not shared, while the
        // resource object is shared.
        ResourceDownloadController_ECMI downloader = new ResourceDownloadController_ECMI();
        downloader.setResource(resource);
        return downloader;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

}
