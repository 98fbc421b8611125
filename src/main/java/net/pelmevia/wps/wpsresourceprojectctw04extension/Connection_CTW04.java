/*
 * Hands out per-resource lookups: each createResourceLookup call returns a new connection bound to
 * the same Resource reference as this one.
 */
package net.pelmevia.wps.wpsresourceprojectctw04extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup")
public class Connection_CTW04 extends DefaultConnectionImp implements ResourceLookup {
    @Override
    public ResourceLookup createResourceLookup(){

        Connection_CTW04 retorno = new Connection_CTW04();

        retorno.setResource(resource);


        return retorno;
    }


    /**
     * Only stores the reference that createResourceLookup later passes on to each new instance.
     */
    public void setResource(Resource resource){
        this.resource = resource;
    }


}
