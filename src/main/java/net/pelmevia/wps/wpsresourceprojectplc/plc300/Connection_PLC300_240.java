/*
 * Extends the PLC300 connection for later application lookup paths, keeping every controller
 * command and replacing only the connect check. Before a download it offers to build when the
 * resource is not compiled or its work folder is empty. It then compares the device CRC with the
 * working-folder CRC for the ladder, volatile and retain areas and refuses the connection on any
 * mismatch.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc300;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscommunicationsupport.DefaultCompareDeviceApplication;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Commands for the PLC300_240.
 */
@ServiceProviders({
    // Registers this subclass under four further application lookup paths.
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class Connection_PLC300_240 extends Connection_PLC300_150 implements ResourceLookup {

    /**
     * Create a lookup for a specific resource
     *
     * @return the lookup associated with the resource
     */
    @Override
    public ResourceLookup createResourceLookup() {
        // Returns a new Connection_PLC300_240, so the created lookup keeps this subclass's
        // canConnect.
        Connection_PLC300_240 compare = new Connection_PLC300_240();
        compare.setResource(resource);
        return compare;
    }

    /**
     * Set the resource associated with the lookup
     *
     * @param resource
     */
    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /*
     * Verify that everything is correct before starting the download:
     *  - compilation
     *  - Working CRC == Resource CRC
     */
    @Override
    public boolean canConnect() {
        boolean canConnect = true;
        ResourceProperties resourceProperties = ((ResourceProperties) getResourceLookup(ResourceProperties.class));
        // A build is offered when COMPILE status is not reported or the work folder has no
        // children. OK runs buildAll and carries on, while Cancel makes the result false.
        if (!(resourceProperties.verifyKeys(ResourceProperties.STATUS.COMPILE)) || resource.getResourceWorkFolder().getChildren().length <= 0) {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(Bundle.DowloadAllAction_nd_message(), NotifyDescriptor.OK_CANCEL_OPTION);
            if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                ((CompileResourceProvider) getResourceLookup(CompileResourceProvider.class)).buildAll();
            } else {
                canConnect = false;
            }
        }
        // The CRC check runs only when COMPILE status holds at this point, and the status is
        // checked again after any build.
        if (canConnect && resourceProperties.verifyKeys(ResourceProperties.STATUS.COMPILE)) {
            DefaultCompareDeviceApplication compare = (DefaultCompareDeviceApplication) getResourceLookup(DefaultCompareDeviceApplication.class);
            EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<? extends DefaultCompareDeviceApplication.CrcInfo, ? extends DefaultCompareDeviceApplication.CrcInfo>> compareCrc = compare.compareCrc(
                    (AbstractControllerMemoryArea) getResourceLookup(AbstractControllerMemoryArea.class),
                    resource.getResourceWorkFolder(), false);
            // A null comparison map counts as failure.
            if (compareCrc == null) {
                canConnect = false;
            } else {
                List<AbstractControllerMemoryArea.AREAS> areas = Arrays.asList(new AbstractControllerMemoryArea.AREAS[]{AbstractControllerMemoryArea.AREAS.LADDER, AbstractControllerMemoryArea.AREAS.VOLATILE, AbstractControllerMemoryArea.AREAS.RETAIN});
                for (AbstractControllerMemoryArea.AREAS area : areas) {
                    Map.Entry<? extends DefaultCompareDeviceApplication.CrcInfo, ? extends DefaultCompareDeviceApplication.CrcInfo> areaCrc = compareCrc.get(area);
                    // Each of the three areas must have equal key and value CrcInfo, and the first
                    // mismatch returns false at once. For example, matching ladder and volatile
                    // CRCs with a differing retain CRC gives false.
                    if (!(areaCrc.getKey().equalsTo(areaCrc.getValue()))) {
                        return false;
                    }
                }
            }
        }
        return canConnect;
    }

}
