/*
 * Writes an .stv file into the folder that StEnum.STV names and reads it through the
 * StGlobalVariablesController in the resource's lookup. It then parses a program in the STP folder
 * that uses one of those globals. The variable-declaration visitor collects the program's own
 * variables. The statement visitor takes those variables and reports no errors only if alarm can
 * be resolved from the .stv file.
 */
package net.pelmevia.wps.stfilesupport.file;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stfilesupport.controller.StGlobalVariablesController;
import net.pelmevia.wps.stfilesupport.parser.stmt.StatementVisitor;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * The ST global-variable file of a resource: its controller is in the resource's lookup, and the
 * resource's programs see its variables.
 */
public class StGlobalVariablesTest {

    @Test
    public void globalsOfTheStvFileAreSeenByThePrograms() throws Exception {
        FileObject line1 = ConfigurationFixture.createPlant().getFileObject("Line1");
        FileObject stv = line1.createFolder(StEnum.STV.getFolder()).createData("globals", "stv");
        try (OutputStream out = stv.getOutputStream()) {
            // Two blocks: a plain VAR_GLOBAL with alarm, then VAR_GLOBAL RETAIN with count := 3.
            out.write("VAR_GLOBAL\n  alarm : BOOL;\nEND_VAR\nVAR_GLOBAL RETAIN\n  count : INT := 3;\nEND_VAR\n".getBytes(StandardCharsets.UTF_8));
        }
        StGlobalVariablesController controller = Resource.getDefault(line1).getLookup().lookup(StGlobalVariablesController.class);
        // Variables come back in file order, so index 1 is count.
        VARIABLE count = controller.getVARIABLE().get(1);
        assertEquals("count", count.getTag());
        // The RETAIN qualifier of the block becomes the group GLOBAL_RETAIN, and the initial value
        // is kept as the text "3".
        assertEquals("GLOBAL_RETAIN", count.getGroup());
        assertEquals("3", count.getInitialvalue());

        FileObject program = line1.createFolder(StEnum.STP.getFolder()).createData("main", "stp");
        String text = "VAR\n  run : BOOL;\nEND_VAR\nrun := alarm;\n";
        // The text is parsed twice, one parser per visitor. Only run is declared in the program,
        // so alarm can only come from the global file.
        StatementVisitor visitor = StParserUtils.runStatementVisitor(StParserUtils.parser(text, StEnum.STP, program), program,
                StParserUtils.runVariableDeclVisitor(StParserUtils.parser(text, StEnum.STP, program), program).getVariables());
        assertTrue(visitor.getErrors().toString(), visitor.getErrors().isEmpty());
    }
}
