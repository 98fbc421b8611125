/*
 * Connection that serves as its own resource lookup: each lookup it creates is a new connection
 * bound to the same Resource.
 */
package net.pelmevia.wps.wpsresourceprojectumdwextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
public class Connection_UMDW extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        // A new object rather than this one, so only the resource reference carries over.
        Connection_UMDW compare = new Connection_UMDW();
        compare.setResource(resource);
        return compare;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
