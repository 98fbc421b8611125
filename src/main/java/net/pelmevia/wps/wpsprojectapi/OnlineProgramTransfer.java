/*
 * Declares backup and restore operations for the resource, the setup and the firmware, plus
 * closing the session with the device.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface OnlineProgramTransfer {

    /**
     * String keys, one for each of the six backup and restore operations declared below.
     */
    public static final String BACKUP_RESOURCE = "PropBackupResource";
    public static final String RESTORE_RESOURCE = "PropRestoreResource";
    public static final String BACKUP_SETUP = "PropBackupSetup";
    public static final String RESTORE_SETUP = "PropRestoreSetup";
    public static final String BACKUP_FIRMWARE = "PropBackupFirmware";
    public static final String RESTORE_FIRMWARE = "PropRestoreFirmware";

    public void backupResource();

    public void restoreResource();

    public void backupSetup();

    public void restoreSetup();

    public void backupFirmware();

    public void restoreFirmware();

    /**
     * Close session with device.
     */
    public void closeSession();
}
