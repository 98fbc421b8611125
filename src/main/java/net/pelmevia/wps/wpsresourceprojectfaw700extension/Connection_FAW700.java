/*
 * Each call to createResourceLookup gives out a new Connection_FAW700 that carries this object's
 * resource, so the copies share that resource but nothing else set on them.
 */
package net.pelmevia.wps.wpsresourceprojectfaw700extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup")
public class Connection_FAW700 extends DefaultConnectionImp implements ResourceLookup
{
    public ResourceLookup createResourceLookup()
    {
        Connection_FAW700 connection = new Connection_FAW700();
        connection.setResource(resource);
        return connection;        
    }
    
    public void setResource(Resource resource)
    {
        this.resource = resource;
    }
}
