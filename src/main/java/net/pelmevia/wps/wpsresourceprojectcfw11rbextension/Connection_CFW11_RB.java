/*
 * Connection that doubles as a ResourceLookup, handing out fresh instances bound to the same
 * Resource.
 */
package net.pelmevia.wps.wpsresourceprojectcfw11rbextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup")
public class Connection_CFW11_RB extends DefaultConnectionImp implements ResourceLookup {
    public ResourceLookup createResourceLookup() {
        // A new instance rather than this one, sharing only the inherited resource reference.
        Connection_CFW11_RB compare = new Connection_CFW11_RB();
        compare.setResource(resource);
        return compare;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
