/*
 * Provides an SSW7000 connection that can serve as a resource lookup: createResourceLookup builds
 * a new instance and hands it the current resource through setResource.
 */
package net.pelmevia.wps.wpsresourceprojectssw7000extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

/**
 * Implementação de DefaultConnectionImp para o SSW7000
 *
 */
@ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup")
public class Connection_SSW7000 extends DefaultConnectionImp implements ResourceLookup{

    @Override
    public ResourceLookup createResourceLookup(){
        final Connection_SSW7000 connection = new Connection_SSW7000();
        // Without this call the new instance would start with no resource.
        connection.setResource(resource);
        return connection;
    }
    @Override
    public void setResource(final Resource r) {
        resource = r;
    }
}
