/*
 * The steps of a download that a device adds around the binaries: the options the user picks
 * (check boxes, keyed by their bundle key), the check of the resource's id on the device, the
 * save of the application in the device, the CAN master off and on, and the start of the program
 * after the download. Each step tells its outcome and keeps it in success.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

public abstract class AbstractDownloadDataExchange implements ResourceLookup {

    /** The option that stops the program before the download and runs it after. */
    public static final String STOP_RUN_AUTO = "ConfirmDownloadPanel.STOP_RUN_AUTO";

    protected Resource resource;
    protected boolean success;

    public abstract boolean writeAsrSave();

    public abstract boolean disableCanMaster();

    public abstract boolean enableCanMaster();

    /**
     * @return whether the application on the device may be replaced by the resource of this id
     */
    public abstract boolean verifyResourceID(String resourceUniqueId);

    /**
     * @return the options of the download, by bundle key
     */
    public abstract LinkedHashMap<String, JCheckBox> getOptionsMap();

    public abstract boolean uploadVarmap();

    /**
     * Runs the program of the device, through the run command of the resource's connection.
     */
    public void startProgram() {
        AbstractConnection connection = resource.getLookup().lookup(AbstractConnection.class);
        success = connection instanceof ProgramControlConnectionImp && ((ProgramControlConnectionImp) connection).runProgram();
    }
}
