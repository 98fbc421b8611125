/*
 * Provides a connection that acts as a resource lookup, able to spawn a fresh connection bound to
 * the same resource.
 */
package net.pelmevia.wps.wpsresourceprojectcfw701extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup")
public class Connection_CFW701 extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        Connection_CFW701 newInstanceDefault = new Connection_CFW701();
        // The new connection receives the same resource reference.
        newInstanceDefault.setResource(resource);
        return newInstanceDefault;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

}
