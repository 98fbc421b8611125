/*
 * Provides the PLC1101 connection as a resource lookup that hands out fresh copies bound to the
 * same resource.
 */
package net.pelmevia.wps.wpsresourceprojectplc1101extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup")
public class Connection_PLC1101 extends DefaultConnectionImp implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        Connection_PLC1101 compare = new Connection_PLC1101();
        // The copy starts unbound, so it takes this instance's resource.
        compare.setResource(resource);
        return compare;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
