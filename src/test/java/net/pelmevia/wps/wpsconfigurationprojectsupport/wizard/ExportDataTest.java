/*
 * Drives the folders and destination panels of the export wizard through one shared
 * WizardDescriptor, without showing a dialog. It then zips the plant with
 * ConfigurationUtil.zipPaths, using the FolderFilter and Password that the panels stored. Finally
 * it checks that the archive is encrypted, rejects a wrong password and opens with the right one.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.io.File;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;

import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * Export Data: the folders and destination steps hand on the checked folders and the typed
 * password (more than 15 characters are refused), and the backup is encrypted with it.
 */
public class ExportDataTest {

    @Test
    public void theBackupHoldsTheCheckedFoldersUnderTheTypedPassword() throws Exception {
        File plant = FileUtil.toFile(ConfigurationFixture.createPlant());
        // Has no panels of its own; it serves only as the property map the two panels read and
        // write.
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[0]);
        // Source and destination are both the plant's parent folder, and no password is set yet.
        wizard.putProperty("SourcePathName", plant.getParent());
        wizard.putProperty("ConfigurationName", plant.getName());
        wizard.putProperty("DestinationPathName", plant.getParent());
        wizard.putProperty("PasswordSelected", "false");
        wizard.putProperty("Password", "");

        ExportConfigurationWizardPanel2 folders = new ExportConfigurationWizardPanel2();
        folders.readSettings(wizard);
        // Drive1, Line1, configuration: leave Line1 out
        ((javax.swing.JCheckBox) folders.getComponent().getComponent(1)).setSelected(false);
        // With one of the three boxes unchecked, the filter holds the other two: Drive1 and
        // configuration.
        folders.storeSettings(wizard);
        File[] filter = (File[]) wizard.getProperty("FolderFilter");
        assertEquals(2, filter.length);

        ExportConfigurationWizardPanel3 destination = new ExportConfigurationWizardPanel3();
        destination.readSettings(wizard);
        destination.getComponent().setPasswordSelected(true);
        destination.getComponent().setPassword("0123456789abcdef".toCharArray());
        // A 16-character password makes the panel invalid; the 7-character "secret1" is accepted.
        assertFalse("16 characters", destination.isValid());
        destination.getComponent().setPassword("secret1".toCharArray());
        assertTrue(destination.isValid());
        destination.storeSettings(wizard);

        // The backup is written next to the plant folder, with the .bkp extension.
        String output = plant.getParent() + File.separator + "Plant.bkp";
        ConfigurationUtil.zipPaths(plant.getPath(), output, filter, (String) wizard.getProperty("Password"), true);
        File out = Files.createTempDirectory("unpacked").toFile();
        // Extracting with a wrong password must throw a ZipException; reaching fail means it did
        // not.
        try (ZipFile zip = new ZipFile(output, "wrong".toCharArray())) {
            zip.extractAll(out.getPath());
            fail("a wrong password opens the backup");
        } catch (ZipException expected) {
        }
        try (ZipFile zip = new ZipFile(output, "secret1".toCharArray())) {
            assertTrue(zip.isEncrypted());
            zip.extractAll(out.getPath());
        }
        // Drive1 stayed checked, so its resource.properties is in the archive under the
        // configuration folder.
        assertTrue(new File(out, "configuration/Drive1/resource.properties").isFile());
    }
}
