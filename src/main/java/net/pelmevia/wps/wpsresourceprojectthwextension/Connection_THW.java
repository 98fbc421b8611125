/*
 * Connection_THW is a ResourceLookup that produces copies of itself bound to the same Resource,
 * using setResource to carry the inherited resource field over to each new instance.
 */
package net.pelmevia.wps.wpsresourceprojectthwextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup")
public class Connection_THW extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        // Nova instância que compartilha o mesmo recurso desta conexão
        Connection_THW resourceLookup = new Connection_THW();
        resourceLookup.setResource(resource);
        return resourceLookup;
    }

    /**
     * Assigns the inherited field directly; createResourceLookup relies on this to bind each copy.
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }


}
