/*
 * Puts the controller of a resource's ST global-variable file (the first .stv file of its
 * st_globalvariables folder) into the resource's lookup, where completion and the statement checks
 * of the resource's ST programs find the ST global variables. A resource without such a file gets
 * none.
 */
package net.pelmevia.wps.stfilesupport.file;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stfilesupport.controller.StGlobalVariablesController;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * One instance is registered for each listed application version, so resources of any other
 * version get no global-variable lookup from this class.
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class StGlobalVariablesLookup implements ResourceLookup {

    // Must be set before createResourceLookup, which reads the resource's folder.
    private Resource resource;

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // Null when the resource has no global-variable folder, which leads straight to the null
        // result.
        FileObject folder = resource.getResourceFolder().getFileObject(StEnum.STV.getFolder());
        if (folder != null) {
            // The folder's children are checked in the order the folder returns them, and only the
            // first loadable .stv file is used.
            for (FileObject file : folder.getChildren()) {
                // Matching ignores case, so "vars.STV" counts as well as "vars.stv".
                if (StEnum.STV.getExtension().equalsIgnoreCase("." + file.getExt())) {
                    try {
                        // Every call builds a new controller for the file's data object, separate
                        // from the controller held by that file's own node.
                        return new Controller(DataObject.find(file));
                    } catch (DataObjectNotFoundException ex) {
                        // The failure is only printed, and the loop goes on to the next .stv file.
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        // Reached when there is no folder or no loadable .stv file, so the resource gets no global
        // variables.
        return null;
    }

    /**
     * The controller as the resource's lookup holds it.
     */
    private static final class Controller extends StGlobalVariablesController implements ResourceLookup {

        /**
         * Bound to one file at construction, so the resource passed in later is not needed.
         */
        Controller(DataObject dataObject) {
            super(dataObject);
        }

        /**
         * Returning itself puts this controller into the resource's lookup.
         */
        @Override
        public ResourceLookup createResourceLookup() {
            return this;
        }

        @Override
        public void setResource(Resource resource) {
        }
    }
}
