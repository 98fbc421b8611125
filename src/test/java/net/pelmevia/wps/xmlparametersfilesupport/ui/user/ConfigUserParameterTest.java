/*
 * Checks the configuration of user parameters that a drive resource exposes through its lookup as
 * AbstractConfigUserParameter. The test starts from three definitions, edits cells of the JTable
 * inside the config's component, and checks isValid after each rule it breaks. Storing and saving
 * must write the file named by ConfigUserParameterController.FILE_NAME and fire the change
 * listener once.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.AbstractConfigUserParameter;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The user parameters of a drive start from the definitions; an edit that breaks a rule of the
 * configuration is refused, and a valid one is saved to the resource's file.
 */
public class ConfigUserParameterTest {

    @Test
    public void editsAreCheckedAndSaved() throws Exception {
        Resource drive = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"));
        AbstractConfigUserParameter config = drive.getLookup().lookup(AbstractConfigUserParameter.class);
        assertEquals(3, config.getConfigUserParameters().getConfigUserParameter().size());
        AtomicInteger saved = new AtomicInteger();
        config.addChangeListener(e -> saved.incrementAndGet());
        config.load();
        // The table model is reached through the component tree: the panel's first child is a
        // scroll pane whose viewport view is the JTable.
        TableModel table = ((JTable) ((JScrollPane) ((JPanel) config.getComponent()).getComponent(0)).getViewport().getView()).getModel();
        assertTrue(config.isValid());

        // Row 1, column 7 is a limit of the data type set in column 3. 70000 does not fit a UINT
        // (0 to 65535), and 500 does not fit a BOOL (0 to 1).
        table.setValueAt(70000L, 1, 7);
        assertFalse("UINT ends at 65535", config.isValid());
        table.setValueAt(500L, 1, 7);
        table.setValueAt("BOOL", 1, 3);
        assertFalse("a BOOL ends at 1", config.isValid());
        table.setValueAt("UINT", 1, 3);
        // Column 8 is the default value; 600 lies above the limit of 500 set in column 7, while
        // 250 lies within it.
        table.setValueAt(600L, 1, 8);
        assertFalse("the default lies above the maximum", config.isValid());
        table.setValueAt(250L, 1, 8);
        table.setValueAt("Pump speed", 1, 1);
        assertTrue(config.isValid());

        // store copies the table into the model and save writes it. The listener count of 1 shows
        // that exactly one change was reported for the pair.
        config.store();
        config.save();
        assertEquals(1, saved.get());
        assertTrue(drive.getResourcePropertiesFolder().getFileObject(ConfigUserParameterController.FILE_NAME).asText().contains("Pump speed"));
        assertEquals(250L, config.getConfigUserParameters().getConfigUserParameter().get(1).getDefaultValue().longValue());
    }
}
