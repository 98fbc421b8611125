package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import net.pelmevia.wps.wpsprojectapi.wizard.AbstractAutoTuning;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.junit.Test;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.*;

/**
 * The new-resource wizard finds the SSW900's auto-tuning step in the device's catalogue folder, as
 * it looks it up, with the one auto-tuning view; a device without it offers none.
 */
public class AutoTuningStepTest {

    @Test
    public void theWizardFindsTheStepOfTheDevice() {
        String path = EqmtInfo.getFinalPath("SSW900", "1.00", null, null, null, true).getPath();
        AbstractAutoTuning step = Lookups.forPath(path).lookup(AbstractAutoTuning.class);
        assertTrue(step instanceof AutoTuningWizardPanel);
        assertEquals("Auto-tuning", ((AutoTuningWizardPanel) step).getComponent().getName());
        assertNull(Lookups.forPath(EqmtInfo.getFinalPath("CFW300", "4.20", null, null, null, true).getPath()).lookup(AbstractAutoTuning.class));
    }
}
