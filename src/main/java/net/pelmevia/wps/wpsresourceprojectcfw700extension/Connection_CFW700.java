/*
 * Connection for the CFW700 resource that can produce fresh copies of itself bound to the same
 * project resource.
 */
package net.pelmevia.wps.wpsresourceprojectcfw700extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup")
public class Connection_CFW700 extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        // A new instance is returned rather than this one, so each lookup gets its own connection
        // that shares only the inherited resource.
        Connection_CFW700 cvExtension = new Connection_CFW700();
        cvExtension.setResource(resource);
        return cvExtension;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
