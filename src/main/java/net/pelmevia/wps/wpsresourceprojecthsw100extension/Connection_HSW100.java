/*
 * Connection type that also acts as a ResourceLookup; `resource` is inherited from
 * DefaultConnectionImp, and copies made here share it.
 */
package net.pelmevia.wps.wpsresourceprojecthsw100extension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup")
public class Connection_HSW100 extends DefaultConnectionImp implements ResourceLookup {

    public ResourceLookup createResourceLookup() {
        // The new connection gets only the resource and no other state.
        Connection_HSW100 s = new Connection_HSW100();
        s.setResource(resource);
        return s;
    }

    public void setResource(Resource resource){
         this.resource = resource;
    }
}
