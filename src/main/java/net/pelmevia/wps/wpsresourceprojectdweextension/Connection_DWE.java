/*
 * Connection that doubles as a resource lookup, handing out fresh instances tied to the same
 * resource.
 */
package net.pelmevia.wps.wpsresourceprojectdweextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup")
public class Connection_DWE extends DefaultConnectionImp implements ResourceLookup {
    public ResourceLookup createResourceLookup() {
        Connection_DWE connection_dwe = new Connection_DWE();
        // The new instance is given this object's resource reference, so both resolve against the
        // same resource.
        connection_dwe.setResource(resource);
        return connection_dwe;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }


}
