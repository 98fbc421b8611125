/*
 * Reuses the CFW300 connection behaviour for ECMI resources. createResourceLookup returns a new
 * ECMI connection bound to the same resource, which setResource stores in the inherited field.
 */
package net.pelmevia.wps.wpsresourceprojectecmiextension;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Connection_CFW300;

import org.openide.util.lookup.ServiceProvider;

/**
 * Class based on Connection_CFW300.
 */
@ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup")
public class Connection_ECMI extends Connection_CFW300 implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        Connection_ECMI connection = new Connection_ECMI();
        // The new connection holds the same Resource reference, not a copy.
        connection.setResource(resource);
        return connection;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

}
