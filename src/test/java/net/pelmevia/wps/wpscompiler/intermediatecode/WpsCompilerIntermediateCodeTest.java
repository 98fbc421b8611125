/*
 * Checks that a ladder diagram, saved as an .xdd file in a resource's ladderdiagram folder,
 * compiles into intermediate code text. The WpsCompilerIntermediateCode constructor takes the
 * resource and the list of ladder files, and getSourceICodeMap maps each file to a pair: its
 * output file name, then its code. The test then ties the emitted CAL line to the FB_MUL block's
 * own intermediate-code template.
 */
package net.pelmevia.wps.wpscompiler.intermediatecode;

import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * A ladder diagram becomes intermediate code: rung headers and one CAL line per block, which the
 * object-code compilers cut into the block's name and its arguments.
 */
public class WpsCompilerIntermediateCodeTest {

    /**
     * Two rungs: a known block with three arguments, and a block of type FB_UNKNOWN, which the
     * test expects to come out as FB_UNCONVERTED.
     */
    private static final String LADDER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<LADDER>\n"
            + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"Speed,Ratio,Setpoint\"/></RUNG>\n"
            + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_UNKNOWN\" strArguments=\"A\"/></RUNG>\n"
            + "</LADDER>\n";

    @Test
    public void aRungWithABlockBecomesACallOfTheBlockWithItsArguments() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        Resource line1 = Resource.getDefault(plant.getFileObject("Line1"));
        // The file is named main.xdd, which is why the expected output name is main.icd.
        FileObject file = plant.getFileObject("Line1").createFolder("ladderdiagram").createData("main", "xdd");
        try (OutputStream out = file.getOutputStream()) {
            out.write(LADDER.getBytes(StandardCharsets.UTF_8));
        }

        WpsCompilerIntermediateCode icode = new WpsCompilerIntermediateCode(line1, List.of(file), Collections.emptyList());
        String[] main = icode.getSourceICodeMap().get(file);
        assertEquals("main.icd", main[0]);
        // Rungs are numbered from 1, and every header and code line ends with a newline. The FB_
        // prefix of the type is dropped in the CAL line, so FB_MUL is called as MUL.
        assertEquals("(*** BEGIN RUNG 1 *)\nCAL MUL(Speed,Ratio,Setpoint)\n(*** BEGIN RUNG 2 *)\nFB_UNCONVERTED\n", main[1]);
        // The output line matches only if the block's template begins with "CAL MUL(", so the
        // arguments are appended after that prefix.
        assertTrue("the template of the block starts with the called name",
                LadderItemData.getFunctionBlockData().get("FB_MUL").getLookup().lookup(LadderItemData.class)
                        .getIntermediateCode().startsWith("CAL MUL("));
    }
}
