/*
 * Download data exchange that does no device work: its write and CAN master steps only set the
 * inherited success flag and report true, ID checks accept anything, and it offers no download
 * options.
 */
package net.pelmevia.wps.wpsresourceprojectumdwextension;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;

import net.pelmevia.wps.wpscommunicationsupport.AbstractDownloadDataExchange;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
public class DownloadDataExchange_UMDW extends AbstractDownloadDataExchange {

    @Override
    public DownloadDataExchange_UMDW createResourceLookup() {
        // New instance sharing this one's Resource, so each lookup is a separate object.
        DownloadDataExchange_UMDW resourceDownload = new DownloadDataExchange_UMDW();
        resourceDownload.setResource(resource);
        return resourceDownload;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public boolean writeAsrSave() {
        // Stored as well as returned, so later reads of success also see true.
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

    public boolean verifyResourceID(String resourceUniqueId) {
        // Accepts every ID, null included, without checking it against the resource.
        return true;
    }

    public boolean uploadVarmap() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public LinkedHashMap<String, JCheckBox> getOptionsMap() {
    	return new LinkedHashMap<String, JCheckBox>();
    }
}
