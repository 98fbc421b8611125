/*
 * A connection that can hand out a new instance of itself through createResourceLookup, bound to
 * the same Resource as the original.
 */
package net.pelmevia.wps.wpsresourceprojectcfw09pmextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup")
public class Connection_CFW09 extends DefaultConnectionImp implements ResourceLookup {

    public Connection_CFW09() {}

    public ResourceLookup createResourceLookup() {
        // The copy gets the same Resource reference by plain assignment, so both lookups refer to
        // one resource object.
        Connection_CFW09 compare = new Connection_CFW09();
        compare.setResource(resource);
        return compare;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
