package net.pelmevia.wps.xmlvarmap;

import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300Test;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapVariable;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * A CFW300 build also writes the communication var map of the program's variables into the work
 * folder, which the varmap image packs; a global variable is found by its tag, a drive's parameter
 * at its Modbus register.
 */
public class VarmapControllerTest {

    @Test
    public void aBuildWritesTheCommunicationVarMap() throws Exception {
        Resource drive1 = Compiler_CFW300Test.drive(ConfigurationFixture.createPlant().getFileObject("Drive1"), "Ratio");
        drive1.getLookup().lookup(CompileResourceProvider.class).buildAll();
        FileObject work = drive1.getResourceWorkFolder();

        String light = work.getFileObject("varmap.xvm").asText();
        assertTrue(light, light.matches("(?s).*<relativepath name=\"ladderdiagram\">\\s*<filename name=\"main.xdd\">\\s*<variable tag=\"Ratio\">\\s*<memory poucallindex=\"\\d+\" offset=\"\\d+\" bit=\"\\d+\" bitsize=\"16\"/>.*"));
        assertNotNull(work.getFileObject(VarmapController.TEMP_VARMAP_FILE_NAME));
        assertTrue("the image holds the map", work.getFileObject("varmap.bin").getSize() > light.length());

        VarmapVariable parameter = drive1.getLookup().lookup(VarmapController.class).findGlobalVarmap("P0100");
        assertEquals(100, parameter.getModbus().getAddress());
        assertNull(drive1.getLookup().lookup(VarmapController.class).findGlobalVarmap("Nothing"));
    }
}
