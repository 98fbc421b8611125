/*
 * Connection that also acts as a ResourceLookup; each lookup it creates is a new instance bound to
 * the same resource.
 */
package net.pelmevia.wps.wpsresourceprojectrweextension;

import net.pelmevia.wps.wpscommunicationsupport.DefaultConnectionImp;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup")
public class Connection_RWE extends DefaultConnectionImp implements ResourceLookup {

  public Connection_RWE() {
    /* Nothing to do */
  }

  public ResourceLookup createResourceLookup() {
    Connection_RWE connection = new Connection_RWE();
    // Shares the inherited resource reference with the new connection.
    connection.setResource(this.resource);
    return connection;
  }

  public void setResource(Resource resource) {
    this.resource = resource;
  }

}
