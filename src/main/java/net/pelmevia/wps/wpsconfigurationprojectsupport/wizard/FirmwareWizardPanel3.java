/*
 * Drives the wizard step that chooses which firmware to download to a device. readSettings takes
 * the communication client and device name from the shared WizardDescriptor, reads the connected
 * device, and fills the DownloadFirmwarePanel with its version, ratings and the versions that have
 * an allowed firmware folder. The panel then reports user choices back through propertyChange,
 * which rebuilds the firmware listing with firmwareInfoUpdate and getInternalFiles and fires a
 * change so the wizard asks isValid again. storeSettings writes the chosen file, device and
 * version back for later steps, and readSettings must run before any property event because it is
 * the only place that sets settings.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlparametersapi.DefaultParametersAcessory;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class FirmwareWizardPanel3 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    /**
     * The visual component that displays this panel. If you need to access the
     * component from this class, just use getComponent().
     */
    private DownloadFirmwarePanel component;
    // Use `support` to fire ChangeEvents.
    private final ChangeSupport support = new ChangeSupport(this);

    /**
     * Keys shared with other wizard steps through the WizardDescriptor; the select-files values
     * are stored as strings and parsed with Boolean.valueOf, so a missing or unexpected value
     * reads as false.
     */
    public static final String PROP_SELECT_FILES = "SelectFiles";
    public static final String PROP_FILE = "File";
    public static final String PROP_SELECT_FILES_VISIBLE = "SelectFilesVisible";
    public static final String PROP_PARAMETER_FILE = "ParameterFile";
    public static final String PROP_DEVICE_NEW_VERSION = "NewVersion";
    public static final String PROP_BINARY_FILES = "binFiles";

    private WizardDescriptor settings;
    private FileObject parameterFile;
    private CommunicationSupportProvider commSupport;
    private final DefaultParametersAcessory paramControl = new DefaultParametersAcessory();
    private boolean isValid = false;
    /**
     * Static, so every instance shares it; set from "device.name" in readSettings and used by
     * getFwVersionValid and firmwareInfoUpdate to locate version folders.
     */
    private static String selectedDevice;
    /**
     * Version normalized through EqmtInfo.getValidVersion, or the user's pick from the version
     * combo; stored as "device.version" and used to find the firmware folder when checking a
     * version choice.
     */
    private String wpsDeviceVersion;

    @Override
    public DownloadFirmwarePanel getComponent() {
        // Lazily instantiate the component (Swing panel).
        if (component == null) {
            component = new DownloadFirmwarePanel();
        }
        // The preferred size is reapplied on every call, not only when the panel is first created.
        component.setPreferredSize(new Dimension(650, 460));
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * The listing is set by firmwareInfoUpdate, so an empty string there (nothing chosen, or no
     * matching file) keeps Next disabled.
     */
    @Override
    public boolean isValid() {
        // Valid once the checks in propertyChange pass and the firmware files to download are listed
        return isValid && !getComponent().getFirmwareFiles().isEmpty();
    }

    @Override
    public final void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

    protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {

        // Fires only on a real transition; every caller in this class passes false then true, so
        // each call fires.
        if (oldState != newState) {
            support.fireChange();
        }
    }

    @Override
    public void readSettings(final WizardDescriptor settings) {
        this.settings = settings;
        // Registers for the panel's "PropChangedVersion", "PropSelectFile" and
        // "PropSelectedVersion" events handled in propertyChange.
        getComponent().removePropertyChangeListener(this);
        getComponent().addPropertyChangeListener(this);
        commSupport = (CommunicationSupportProvider) settings.getProperty("PropConnectionClient");
        selectedDevice = (String) settings.getProperty("device.name");
        String propSelectFilesVisible = (String) settings.getProperty(PROP_SELECT_FILES_VISIBLE);
        String propSelectFiles = (String) settings.getProperty(PROP_SELECT_FILES);
        File propFile = (File) settings.getProperty(PROP_FILE);
        getComponent().setSelectFileVisible(Boolean.valueOf(propSelectFilesVisible));
        //Stop the active connection before reading the device
        ConnectionProvider connection = Utilities.actionsGlobalContext().lookup(ConnectionProvider.class);
        if (connection != null) {
            connection.stopConnection();
        }
        List<String> list = new ArrayList<>();
        // The status call fills list with the device data; the code below uses index 1 as the
        // device name, index 2 as its version, and optional indexes 3 and 4 as voltage and
        // current.
        CommunicationSupportProvider.CommStatus commStatus = commSupport.readDeviceCommStatus(list, null, null);

        // The device branch runs only when the read succeeded and the connected device is the one
        // chosen earlier in the wizard; otherwise the hard-coded device gets a fallback setup and
        // every other device gets an error dialog.
        if (commStatus.equals(CommunicationSupportProvider.CommStatus.OK)
                && selectedDevice.equals(list.get(1))) {
            //The connected device is the selected one
            getComponent().setSelectedDevice(list.get(1));
            wpsDeviceVersion = EqmtInfo.getValidVersion(list.get(1), list.get(2));
            getComponent().setVersionAddItem(list.get(2));
            if (list.size() > 3) {
                getComponent().setDeviceVoltage(list.get(3));
                if (list.size() > 4) {
                    getComponent().setDeviceCurrent(list.get(4));
                }
            }
            getComponent().setImage(new ImageIcon(EqmtInfo.getImage(getComponent().getSelectedDevice())));
            getComponent().setDescription(EqmtInfo.getDescription(getComponent().getSelectedDevice(), wpsDeviceVersion));
            //Verify if device have firmware compatible
            String[] versions = EqmtInfo.list(EqmtInfo.versions(list.get(1)), true);
            List<String> versionWithFirmware = new ArrayList<>();
            for (String version : versions) {
                // A version qualifies only when its folder holds a "firmware" entry and
                // getFwVersionValid accepts it for the connected version.
                if (EqmtInfo.getVersionFolder(selectedDevice, version).getFileObject("firmware") != null) {
                    if (getFwVersionValid(EqmtInfo.versionStringToInt(wpsDeviceVersion),// Connected device version
                            EqmtInfo.versionStringToInt(version), // Versions from the FO
                            versions)) { // Versions list from the FO
                        versionWithFirmware.add(version);
                    }//if valid fw version
                }//if firmware folder
            }//For all versions
            // The last qualifying version becomes the default choice; with none, the panel is
            // forced into selecting a file.
            if (versionWithFirmware.size() >= 1) {
                getComponent().setNewVersions(versionWithFirmware.toArray(new String[0]));
                getComponent().setSelectedFile(Boolean.valueOf(propSelectFiles));
                getComponent().setNewVersion(versionWithFirmware.get(versionWithFirmware.size() - 1));
            } else {
                getComponent().setForceSelectedFile(true);
            }
        } else if (selectedDevice.equals("SCA-06")) {
            // Fallback when that one device is not connected: the version list comes from
            // EqmtInfo, the description uses a fixed base version, voltage and current are blanked
            // and only file selection is offered.
            getComponent().setSelectedDevice(selectedDevice);
            String[] versions = EqmtInfo.list(EqmtInfo.versions("SCA-06"), true);
            getComponent().setVersions(versions);
            wpsDeviceVersion = EqmtInfo.getValidVersion("SCA-06", "1.00");
            getComponent().setForceSelectedFile(true);
            getComponent().setImage(new ImageIcon(EqmtInfo.getImage(getComponent().getSelectedDevice())));
            getComponent().setDescription(EqmtInfo.getDescription(getComponent().getSelectedDevice(), wpsDeviceVersion));
            getComponent().setDeviceVoltage("");
            getComponent().setDeviceCurrent("");
            getComponent().setVersion(null);
        } else {
            NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(CommunicationSupportProvider.getCommStatusMessage(commStatus),
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(descriptor);
        }

        // In file mode any preselected new version is cleared so only the file decides what is
        // downloaded.
        if (getComponent().isSelectedFile()) {
            getComponent().resetNewVersion();
        }
        // Restores the file chosen on an earlier pass through this step; it may be null.
        getComponent().setFile(propFile);
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // Saved as a string to match how readSettings parses it back.
        settings.putProperty(PROP_SELECT_FILES, Boolean.toString(getComponent().isSelectedFile()));
        settings.putProperty(PROP_FILE, getComponent().getFile());
        settings.putProperty("device.name", getComponent().getSelectedDevice());
        settings.putProperty("device.version", wpsDeviceVersion);
        settings.putProperty("device.voltage", getComponent().getDeviceVoltage());
        settings.putProperty("device.current", getComponent().getDeviceCurrent());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Set only for a non-null version change or a file-mode toggle; a plain version-combo
        // change only refires the change event.
        boolean anyProperty = false;
        if (null != evt.getPropertyName()) {
            switch (evt.getPropertyName()) {
                case "PropChangedVersion":
                    //Define the new version to firmware install
                    if (getComponent().getNewVersion() != null) {
                        settings.putProperty(PROP_DEVICE_NEW_VERSION, (getComponent().getNewVersion()));
                        firmwareInfoUpdate();
                        anyProperty = true;
                    }
                    break;
                case "PropSelectFile":
                    anyProperty = true;
                    firmwareInfoUpdate();
                    break;

                case "PropSelectedVersion":
                    // Versions
                    if (getComponent().isCmbVersionsEnabled()) {
                        // When the combo is disabled, wpsDeviceVersion keeps the value derived in
                        // readSettings.
                        wpsDeviceVersion = getComponent().getVersion();
                    }

                    fireChangeEvent(this, false, true);
                    break;
                default:
                    break;
            }
        }
        if (anyProperty) {
            isValid = false;
            // Three cases: with file selection offered but a version used, the step is valid only
            // if the current device version folder has firmware; in file mode, only if a file is
            // chosen; otherwise always. A failed check puts the select-firmware hint into the
            // wizard's info message, a passed one clears it.
            if (Boolean.valueOf((String) settings.getProperty(PROP_SELECT_FILES_VISIBLE)) && !getComponent().isSelectedFile()) {
                FileObject fileObject = EqmtInfo.getVersionFolder(getComponent().getSelectedDevice(), wpsDeviceVersion).getFileObject("firmware");
                isValid = fileObject != null;
                if (!isValid) {
                    settings.putProperty("WizardPanel_infoMessage", NbBundle.getMessage(FirmwareWizardPanel3.class, "ResourceWizardPanel3.FIRMWARE_SELECT"));
                }
            } else if (getComponent().isSelectedFile()) {
                isValid = getComponent().getFile() != null;
                if (!isValid) {
                    settings.putProperty("WizardPanel_infoMessage", NbBundle.getMessage(FirmwareWizardPanel3.class, "ResourceWizardPanel3.FIRMWARE_SELECT"));
                }
            } else {
                isValid = true;
            }
            if (isValid) {
                settings.putProperty("WizardPanel_infoMessage", "");
            }
            // Always fires so the wizard re-evaluates isValid after the checks above.
            fireChangeEvent(this, false, true);
        }
    }

    /**
     * Get and display the files and versions related to the files selected
     *
     * @param file File to selected
     * @return String with the file names and versions
     */
    private String getInternalFiles(FileObject file) {
        // Default text returned when the archive has no entries or cannot be read.
        String internalFiles = "firmware.bin";
        String pattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // A file with a .bin extension in any case gives one line, "name.bin - yyyy/MM/dd
        // HH:mm:ss", using its last-modified time.
        if (file.getExt().equalsIgnoreCase("BIN")) {
            Date creationDate = file.lastModified();
            internalFiles = file.getNameExt() + " - " + simpleDateFormat.format(creationDate);
        } else {
            try {
                // Any other file is read as a zip; each entry array holds the name at index 0 and
                // a millisecond timestamp string at index 1, and each listed line ends with a
                // newline.
                List<String[]> fileList = ConfigurationUtil.readInternalZipFiles(file.getInputStream(), StandardCharsets.UTF_8);
                if (fileList.size() >= 1) {
                    internalFiles = "";
                    for (String[] internalFile : fileList) {
                        Date creationDate = new Date(Long.valueOf(internalFile[1]));
                        internalFiles += internalFile[0] + " - " + simpleDateFormat.format(creationDate) + "\n";
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return internalFiles;
    }

    /**
     * Update the firmware info based in option selected to installing the
     * firmware
     */
    private void firmwareInfoUpdate() {
        boolean isSelectFile = getComponent().isSelectedFile();
        // File mode with a file chosen: both the panel and PROP_BINARY_FILES get the listing of
        // that file's contents.
        if (isSelectFile && getComponent().getFile() != null) {
            //Select file
            getComponent().setFirmwareFiles(getInternalFiles(FileUtil.toFileObject(getComponent().getFile())));
            settings.putProperty(PROP_BINARY_FILES, getInternalFiles(FileUtil.toFileObject(getComponent().getFile())));
        } else if (!isSelectFile && getComponent().getNewVersion() != null) {
            //Version select
            String fileFirmwareVersion = getComponent().getNewVersion().toUpperCase().replaceAll("X", "0");
            FileObject fileObject = EqmtInfo.getUpdateVersionFolder(selectedDevice, fileFirmwareVersion).getFileObject("firmware");
            getComponent().setFirmwareFiles(getInternalFiles(fileObject));
            settings.putProperty(PROP_BINARY_FILES, getInternalFiles(fileObject));
        } else {
            // Neither a file nor a version: an empty listing, which makes isValid false.
            getComponent().setFirmwareFiles("");
            settings.putProperty(PROP_BINARY_FILES, "");
        }
    }

    /**
     * Verify if the firmware version is allowed to download based in device
     * connected, device selected to update and firmware file
     *
     * @param connectedVersion - The version of connected device
     * @param checkVersion - The version of version's folder's of firmware file
     * @param versions - All version's of the device
     * @return Boolean with acceptance of this firmware by the device connected
     */
    private boolean getFwVersionValid(int[] connectedVersion, int[] checkVersion, String[] versions) {
        boolean isValidFw = false;
        // Cut version stays 0.0.0 when no version folder has a "firmwareAllowDownload" entry.
        int[] cutVer = {0, 0, 0};
        // Every matching folder overwrites cutVer, so the last match in the list order wins.
        for (String strCutVersion : versions) {
            if (EqmtInfo.getVersionFolder(selectedDevice, strCutVersion).getFileObject("firmwareAllowDownload") != null) {
                cutVer = EqmtInfo.versionStringToInt(strCutVersion);
                //Keep the last cut version found
            }
        }
        // Only the first two elements are compared, major first and then minor. With cut {2,10}:
        // connected {1,5} is below the cut, so any checked version passes; connected {2,20} with
        // checked {3,5} passes, as both are at or above the cut. With the default cut {0,0,0} the
        // first clause never holds and the second holds for all non-negative versions, so every
        // version passes.
        if (compareVersion(connectedVersion, cutVer) < 0 // Connected below cut
                || compareVersion(checkVersion, cutVer) >= 0) { // Else the version from the FO at or above cut
            isValidFw = true;
        }
        return isValidFw;
    }

    private static int compareVersion(int[] version, int[] cut) {
        if (version[0] != cut[0]) {
            return Integer.compare(version[0], cut[0]);
        }
        return Integer.compare(version[1], cut[1]);
    }

}
