/*
 * Resource lookup built on the default connection; createResourceLookup yields a new instance
 * holding the same resource reference as the original.
 */
package net.pelmevia.wps.wpsresourceprojectetpmextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup")
public class Connection_ETPM extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        final Connection_ETPM compare = new Connection_ETPM();
        // Both instances then share one resource object.
        compare.setResource(this.resource);
        return compare;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
