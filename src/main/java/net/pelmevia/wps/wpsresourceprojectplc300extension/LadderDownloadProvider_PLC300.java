/*
 * Download provider for the program area (ladder.bin, which holds the tasks and log events the linker put into it) of a PLC300 1.50 or 1.70 resource: the binary goes to
 * the area's memory section once the build made it, and the LADDER key becomes DOWNLOAD.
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
public class LadderDownloadProvider_PLC300 extends AbstractResourceDownloadProvider {

    public LadderDownloadProvider_PLC300() {
        super(AbstractControllerMemoryArea.AREAS.LADDER, ResourceProperties.KEY.LADDER);
    }

    @Override
    public ResourceLookup createResourceLookup() {
        var instance = new LadderDownloadProvider_PLC300();
        instance.setResource(resource);
        return instance;
    }

    /** The tasks are part of the program binary: they are on the device once it is. */
    @Override
    public void downloadResult(boolean success) {
        super.downloadResult(success);
        if (success) {
            getResourceProperties().setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.DOWNLOAD);
        }
    }
}
