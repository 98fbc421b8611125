/*
 * Each test builds a plant with ConfigurationFixture and takes its Line1 resource. It then makes a
 * program named main through newProgram, which asks StpNodeFactory for the resource's folder node
 * and copies the first template that the node's TemplateProvider names. The tests overwrite the
 * new file's text with write and read results back through the StICodeController in the program
 * node's lookup, so every check on errors, stack size or intermediate code runs against the text
 * written last. Literals that compilation introduces are read back from the resource's
 * GlobalVariables.
 */
package net.pelmevia.wps.stfilesupport.file;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stfilesupport.controller.StICodeController;
import net.pelmevia.wps.stfilesupport.project.StpNodeFactory;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * An ST program of a resource: created from the template in the ST Programs folder, checked by its
 * controller (errors with their line, none once fixed) and compiled into intermediate code.
 */
public class StProgramTest {

    /**
     * Fails at once if the factory's node is not the ST Programs folder. The template path is the
     * first element of the first array the provider returns, resolved in the configuration file
     * system, and the copy lands in the DataFolder from the same node's lookup with the base name
     * main.
     */
    private static DataObject newProgram(Resource resource) throws Exception {
        Node folder = new StpNodeFactory().createNodes(resource);
        assertEquals("ST Programs", folder.getDisplayName());
        TemplateProvider provider = folder.getLookup().lookup(TemplateProvider.class);
        FileObject template = FileUtil.getConfigFile(provider.getTemplateFileSystemPath().get(0)[0]);
        return DataObject.find(template).createFromTemplate(folder.getLookup().lookup(DataFolder.class), "main");
    }

    /**
     * Replaces the whole content of the program's primary file with the text in UTF-8;
     * try-with-resources closes the stream, so the file is complete before the controller reads
     * it.
     */
    private static void write(DataObject program, String text) throws Exception {
        try (OutputStream out = program.getPrimaryFile().getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void programIsCreatedFromTheTemplateOfTheFolder() throws Exception {
        Resource resource = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        DataObject program = newProgram(resource);
        assertTrue(program instanceof StDataObject);
        // The copy is expected under st_program inside the resource folder with the stp extension,
        // so this one path checks both the folder and the name main.
        assertEquals("st_program/main.stp", FileUtil.getRelativePath(resource.getResourceFolder(), program.getPrimaryFile()));
        assertEquals(StEnum.STP, program.getNodeDelegate().getLookup().lookup(StEnum.class));
        assertTrue(program.getPrimaryFile().asText().contains("VAR"));
    }

    @Test
    public void errorsAreReportedWithTheirLineUntilFixed() throws Exception {
        Resource resource = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        DataObject program = newProgram(resource);
        StICodeController controller = program.getNodeDelegate().getLookup().lookup(StICodeController.class);

        write(program, "VAR\n  run : BOOL;\nEND_VAR\nspeed := run;\n");
        try {
            controller.getStackSize();
            fail();
        } catch (StException ex) {
            StError error = ex.getErrors().get(0);
            assertEquals(StError.Type.SEMANTIC, error.getType());
            assertEquals("Cannot find variable 'speed'.", error.getMessage());
            assertEquals(4, error.getBeginLine());
        }

        // Without the final semicolon, the first error reported becomes a syntax error.
        write(program, "VAR\n  run : BOOL;\nEND_VAR\nspeed := run\n");
        try {
            controller.getStackSize();
            fail();
        } catch (StException ex) {
            assertEquals(StError.Type.SYNTAX, ex.getErrors().get(0).getType());
        }

        // With speed declared and the semicolon back, the check passes: getVARIABLE lists run
        // first, in declaration order, and speed in the LOCAL group.
        write(program, "VAR\n  run : BOOL;\n  speed : BOOL;\nEND_VAR\nspeed := run;\n");
        assertEquals(1, controller.getStackSize());
        List<VARIABLE> variables = controller.getVARIABLE();
        assertEquals("run", variables.get(0).getTag());
        assertEquals("LOCAL", variables.get(1).getGroup());
    }

    @Test
    public void programCompilesIntoIntermediateCode() throws Exception {
        Resource resource = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        DataObject program = newProgram(resource);
        write(program, "VAR\n  run : BOOL;\n  done : BOOL;\nEND_VAR\nrun := TRUE;\ndone := run;\n");
        StICodeController controller = program.getNodeDelegate().getLookup().lookup(StICodeController.class);

        String icode = controller.getICode();
        // Each statement's code starts with a BEGIN LINE marker carrying its source line, and
        // instructions are joined with the platform line separator, which the expected text must
        // use as well.
        assertTrue(icode, icode.contains("(*** BEGIN LINE: 5 ***)" + System.lineSeparator() + "LD($LITERAL0)" + System.lineSeparator() + "ST(run)"));
        assertTrue(icode, icode.contains("LD(run)" + System.lineSeparator() + "ST(done)"));
        assertTrue(icode, icode.contains("RTS"));
        // Used variable names come back upper-cased, DONE for the declared done.
        assertTrue(controller.getUsedVariables().contains("DONE"));
        // The literal is created as a global of the resource, with the constant as its initial
        // value and BOOL as its type.
        VARIABLE literal = resource.getLookup().lookup(GlobalVariables.class).getVARIABLE().stream()
                .filter(v -> v.getTag().equals("$LITERAL0")).findFirst().get();
        assertEquals("TRUE", literal.getInitialvalue());
        assertEquals("BOOL", literal.getDatatype());
    }

    @Test
    public void operatorsAndConversionsCallTheBlocksOfThePalette() throws Exception {
        Resource resource = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        DataObject program = newProgram(resource);
        write(program, "VAR\n  speed : INT;\n  limit : INT;\n  run : BOOL;\n  fast : BOOL;\n"
                + "  count : DINT;\n  low : BYTE;\nEND_VAR\n"
                + "speed := speed * 2;\nfast := speed > limit AND NOT run;\nlow := DWORD_TO_BYTE(count);\n");
        StICodeController controller = program.getNodeDelegate().getLookup().lookup(StICodeController.class);

        String nl = System.lineSeparator();
        String icode = controller.getICode();
        // The word Unsuported, spelled as the checker spells it, marks an operator without a
        // palette block; none of these three statements may produce it.
        assertFalse(icode, icode.contains("Unsuported"));
        // Multiplication calls the MUL block with both operands and the destination, and the
        // constant 2 becomes $LITERAL0; each block call here follows an LD1.
        assertTrue(icode, icode.contains("(*** BEGIN LINE: 9 ***)" + nl + "LD1" + nl + "CAL MUL(speed,$LITERAL0,speed)" + nl));
        // The comparison block's result is stored in _AUX1, NOT run is loaded negated with LDN and
        // stored in _AUX2, then ANDLD combines the two before the store into fast.
        assertTrue(icode, icode.contains("(*** BEGIN LINE: 10 ***)" + nl + "LD1" + nl + "CAL COMP_GT(speed,limit)" + nl + "ST(_AUX1)" + nl
                + "LDN(run)" + nl + "ST(_AUX2)" + nl + "LD(_AUX1)" + nl + "ANDLD(_AUX2)" + nl + "ST(fast)" + nl));
        // The DWORD_TO_BYTE conversion maps to the D2B block, which takes the source and then the
        // destination.
        assertTrue(icode, icode.contains("(*** BEGIN LINE: 11 ***)" + nl + "LD1" + nl + "CAL D2B(count,low)" + nl));
        // The constant 2 again becomes $LITERAL0 because it is the first literal of this program,
        // and its initial value is the decimal text.
        VARIABLE literal = resource.getLookup().lookup(GlobalVariables.class).getVARIABLE().stream()
                .filter(v -> v.getTag().equals("$LITERAL0")).findFirst().get();
        assertEquals("2", literal.getInitialvalue());
        assertEquals(2, controller.getStackSize());
    }
}
