package net.pelmevia.wps.wpsutilitiesspecial;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The archive names of Create Archive Files, made from the form's fields, with and without the
 * voltage and current.
 */
public class CreateSapFilesTest {

    @Test
    public void archiveNamesFromTheForm() {
        CreateSapFilesController controller = new CreateSapFilesController();
        CreateSapFilesPanel panel = controller.getComponent();
        // the checks that each edit starts need a loaded resource; only the naming is tried here
        panel.removePropertyChangeListener(controller);
        panel.setApplicationName("Pump");
        panel.setDevice("CFW500");
        panel.setApplicationVersion("1.02");
        panel.setParameterVersion("1.00");
        controller.fillOutputFiles();
        assertEquals("pump-cfw500-v1_02-app", panel.getApplicationFilename());
        assertEquals("pump-cfw500-v1_00-par", panel.getParameterFilename());

        panel.setVoltage("220/380V");
        panel.setCurrent("10.5A");
        javax.swing.JCheckBox box = (javax.swing.JCheckBox) java.util.Arrays.stream(panel.getComponents())
                .filter(c -> c instanceof javax.swing.JCheckBox).findFirst().orElseThrow();
        box.setSelected(true);
        controller.fillOutputFiles();
        assertEquals("pump-cfw500-220_380-10_5-v1_02-app", controller.store().getAppFileName());
        assertTrue(controller.store().isDependsOnModel());
    }
}
