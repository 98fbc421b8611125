/*
 * Download data exchange whose createResourceLookup returns a new instance bound to the same
 * resource. It offers no option checkboxes and accepts every resource id. Each save or CAN master
 * step reports success without other work, and varmap upload throws.
 */
package net.pelmevia.wps.wpsresourceprojectetpmextension;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;

import net.pelmevia.wps.wpscommunicationsupport.AbstractDownloadDataExchange;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup")
public class DownloadDataExchange_ETPM extends AbstractDownloadDataExchange {

    @Override
    public DownloadDataExchange_ETPM createResourceLookup() {
        final DownloadDataExchange_ETPM resourceDownload = new DownloadDataExchange_ETPM();
        resourceDownload.setResource(this.resource);
        return resourceDownload;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public LinkedHashMap<String, JCheckBox> getOptionsMap() {
        // A new empty map is built on every call, so callers never see shared state.
        return new LinkedHashMap<>();
    }

    public boolean verifyResourceID(String resourceUniqueId) {
        // Returns true for any id, null included.
        return true;
    }

    public boolean uploadVarmap(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean writeAsrSave() {
        // Stores true in the inherited success field before returning it, so later reads of that
        // field also see true.
        success = true;
        return success;
    }

    public boolean disableCanMaster() {
        success = true;
        return success;
    }

    public boolean enableCanMaster() {
        success = true;
        return success;
    }

}
