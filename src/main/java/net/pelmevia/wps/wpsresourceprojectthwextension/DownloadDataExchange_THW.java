/*
 * DownloadDataExchange_THW supplies the hooks of AbstractDownloadDataExchange for this resource
 * type. createResourceLookup builds a sibling instance bound to the same Resource through
 * setResource. The remaining methods report their outcome as booleans, and three of them do so by
 * setting the inherited success flag before returning it.
 */
package net.pelmevia.wps.wpsresourceprojectthwextension;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;

import net.pelmevia.wps.wpscommunicationsupport.AbstractDownloadDataExchange;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup")
public class DownloadDataExchange_THW extends AbstractDownloadDataExchange {

    /**
     * The covariant return type lets callers use the copy as a DownloadDataExchange_THW without
     * casting.
     */
    @Override
    public DownloadDataExchange_THW createResourceLookup() {
        DownloadDataExchange_THW resourceDownload = new DownloadDataExchange_THW();
        resourceDownload.setResource(resource);
        return resourceDownload;

    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public boolean writeAsrSave() {
        /*
         Implemente o salvar na aba de operations
         */
        success = true;
        return success;
    }

    public boolean disableCanMaster() {
        /*
         Implemente o método para desabilitar o master na rede CAN
         */
        success = true;

        return success;
    }

    public boolean enableCanMaster() {
        /*
         Implemente o método para habilitar o master na rede CAN
         */

        success = true;
        return success;
    }

    public boolean verifyResourceID(String resourceUniqueId) {
        /*
         Implemente, se necessário, a verificação do ID do recurso.
         */
        return true;
    }

    public LinkedHashMap<String, JCheckBox> getOptionsMap() {
        // A fresh map is built on every call, so the result is always empty and no caller sees
        // another caller's changes.
        LinkedHashMap<String, JCheckBox> optionsMapRefreshed = new LinkedHashMap<>();

        return optionsMapRefreshed;
    }

    public boolean uploadVarmap() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
