/*
 * Sets up ImportBinaryWizardDescriptor for a CFW300 device, reaches its private panel by
 * reflection, and types into the panel's text fields on the event queue. Validity is checked with
 * the device first disconnected and then connected, and with a backup path that is missing and one
 * that exists. storeSettings then writes the folder, name, extension and connection provider into
 * the descriptor. Last, the test checks that CFW300 has no download ranges for version 4.2.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.DeviceConfig;

import org.junit.Test;
import org.openide.WizardDescriptor;

import static org.junit.Assert.*;

/**
 * The import wizard finishes only with the main resource's device connected and a backup file
 * chosen, and hands the action the archive's place and the configuration name.
 */
public class ImportBinaryWizardTest {

    /**
     * Walks the Swing tree depth first and collects text fields in component order. The test takes
     * the first field as the backup path and the second as the name.
     */
    private static List<JTextField> fields(Container container, List<JTextField> found) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField t) {
                found.add(t);
            } else if (c instanceof Container k) {
                fields(k, found);
            }
        }
        return found;
    }

    /** Types on the event queue and lets the name field follow the file before the next check. */
    private static void type(JTextField field, String text) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> field.setText(text));
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void finishesWithTheDeviceConnectedAndABackupChosen() throws Exception {
        // The backup file is empty; the panel only needs it to exist and to have the .bkp
        // extension.
        File backup = new File(Files.createTempDirectory("import").toFile(), "Plant.bkp");
        Files.write(backup.toPath(), new byte[0]);
        CommunicationSupportProvider provider = new CommunicationSupportProvider();

        ImportBinaryWizardDescriptor wizard = new ImportBinaryWizardDescriptor();
        wizard.setDefaultSettings(true, false, "CFW300", provider);
        @SuppressWarnings("unchecked")
        WizardDescriptor.Panel<WizardDescriptor> step = (WizardDescriptor.Panel<WizardDescriptor>) getPanel(wizard);
        step.readSettings(wizard);
        // the panel fills its name field later on the event queue: let it, before typing
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        List<JTextField> fields = fields((Container) step.getComponent(), new ArrayList<>());
        type(fields.get(0), backup.getPath());
        type(fields.get(1), "Plant");
        assertFalse("the device is not connected", step.isValid());
        // While the device is not connected, the wizard's error message names the device it
        // expects.
        assertTrue(String.valueOf(wizard.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE)).contains("CFW300"));

        // Changing the flag on the same descriptor makes the panel valid without calling
        // readSettings again.
        wizard.setDefaultSettings(true, true, "CFW300", provider);
        assertTrue(step.isValid());
        // A path to a file that does not exist makes the panel invalid.
        type(fields.get(0), backup.getPath() + ".zip");
        assertFalse("no backup file", step.isValid());
        type(fields.get(0), backup.getPath());
        // The path is set back to the real file first, so the stored values come from it: its
        // folder, the typed name, and bkp from its extension.
        step.storeSettings(wizard);
        assertEquals(backup.getParent(), wizard.getProperty("DestinationPathName"));
        assertEquals("Plant", wizard.getProperty("FileName"));
        assertEquals("bkp", wizard.getProperty("BackupExtension"));
        assertSame(provider, wizard.getProperty("PropConnectionClient"));

        // The test takes an empty list of ranges for version 4.2 to mean that the whole binary is
        // sent.
        assertTrue("the whole binary", DeviceConfig.getDeviceConfig("CFW300").getDownloadRanges(4.2f).isEmpty());
    }

    private static Object getPanel(ImportBinaryWizardDescriptor wizard) throws Exception {
        // Looks up the field by the name "panel", so renaming that field breaks this test.
        java.lang.reflect.Field field = ImportBinaryWizardDescriptor.class.getDeclaredField("panel");
        field.setAccessible(true);
        return field.get(wizard);
    }
}
