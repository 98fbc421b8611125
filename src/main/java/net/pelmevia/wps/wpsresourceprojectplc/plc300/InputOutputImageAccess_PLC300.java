/*
 * The service of a PLC300 resource that reads and forces the controller's input and output images;
 * bound to the resource it serves.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc300;

import net.pelmevia.wps.wpsprojectapi.InputOutputImageAccess;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

public class InputOutputImageAccess_PLC300 implements InputOutputImageAccess, ResourceLookup {

    protected Resource resource;

    @Override
    public ResourceLookup createResourceLookup() {
        InputOutputImageAccess_PLC300 access = new InputOutputImageAccess_PLC300();
        access.setResource(resource);
        return access;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
