/*
 * Builds a throwaway PLC300 1.70 resource on disk and runs buildAll through the AbstractCompiler
 * taken from its lookup. The resource's task runs a ladder diagram with one FB_MUL rung, then the
 * ST program logic.stp. Each test supplies the ST text. Errors are counted by the compiler's
 * analyser, and their messages are read from LogTest.Recorder.ERR. The outcome is whether
 * ladder.bin appears in the resource's work folder.
 */
package net.pelmevia.wps.stfilesupport.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.LogTest;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * Build of a PLC300 1.70 resource, through the compiler its lookup gives, whose task runs an ST
 * program: the program's intermediate code goes into the build, its stack instructions and calls
 * become object code, and an ST error ends the build with its message and no binaries.
 */
public class StBuildTest {

    /**
     * One rung with speed × limit written back into speed, so every build also compiles a
     * function-block call.
     */
    private static final String LADDER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LADDER>\n"
            + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"speed,limit,speed\"/></RUNG>\n"
            + "</LADDER>\n";

    /**
     * The task's paths name ladderdiagram/main.xdd and st_program/logic.stp. These are the files
     * resource() creates, so a change to either side has to match the other.
     */
    private static final String TASK = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<pouTask type=\"CYCLIC\" priority=\"0\">\n"
            + "    <paths><path folder=\"ladderdiagram\" fileName=\"main\" extension=\"xdd\"/>"
            + "<path folder=\"st_program\" fileName=\"logic\" extension=\"stp\"/></paths>\n"
            + "    <cyclic timeInterval=\"10\" startDelay=\"0\"/>\n"
            + "    <watchdog selected=\"false\" time=\"100\" sensitivity=\"1\"/>\n"
            + "</pouTask>\n";

    /**
     * A GLOBAL variable with an empty address, the given at area and an initial value of 0.
     */
    private static VARIABLE global(String tag, String type, String at) {
        VARIABLE var = new VARIABLE();
        var.setTag(tag);
        var.setDatatype(type);
        var.setGroup("GLOBAL");
        var.setAddress("");
        var.setAt(at);
        var.setInitialvalue("0");
        return var;
    }

    private static void write(FileObject file, String text) throws IOException {
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Lays out Plant/configuration/Line1/resource.properties, which gives the device name and
     * version, next to the Plant/Line1 folder. Resource.getDefault is called on that folder before
     * the program files exist. The tasks folder is written last, and the globals are added last of
     * all, through the resource's GlobalVariables.
     */
    private static Resource resource(String program) throws IOException {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        File properties = new File(plant, "configuration/Line1");
        properties.mkdirs();
        new File(plant, "Line1").mkdirs();
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=Line1\ndevice.name=PLC300\ndevice.version=1.70\n");
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(new File(plant, "Line1")));
        Resource line1 = Resource.getDefault(folder);
        write(folder.createFolder("ladderdiagram").createData("main", "xdd"), LADDER);
        write(folder.createFolder("st_program").createData("logic", "stp"), program);
        // The userfunctionblock folder is made but left empty.
        folder.createFolder("userfunctionblock");
        write(folder.createFolder("tasks").createData("Main", "xtk"), TASK);
        line1.getLookup().lookup(GlobalVariables.class).addVariableAll(List.of(global("speed", "INT", "%MW"),
                global("limit", "INT", "%MW"), global("run", "BOOL", "%MX"), global("fast", "BOOL", "%MX")));
        return line1;
    }

    @Test
    public void anStErrorEndsTheBuildWithItsMessage() throws Exception {
        Resource line1 = resource("fast := speed > nowhere;\n");
        AbstractCompiler compiler = (AbstractCompiler) line1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        assertTrue(compiler.getAnaliser().getNumberOfErrors() > 0);
        // The message names the file and line as logic.stp:1:, and it names the unknown
        // identifier.
        assertTrue(LogTest.Recorder.ERR.toString(), LogTest.Recorder.ERR.toString().contains("logic.stp:1:"));
        assertTrue(LogTest.Recorder.ERR.toString(), LogTest.Recorder.ERR.toString().contains("nowhere"));
        // An error leaves no ladder.bin in the work folder.
        assertNull(line1.getResourceWorkFolder().getFileObject("ladder.bin"));
    }

    @Test
    public void anStProgramBuildsIntoTheBinaries() throws Exception {
        // Uses a local variable, the globals, AND, NOT, XOR, OR, the TRUE literal and a
        // multiplication, so each kind of operation has to turn into object code.
        Resource line1 = resource("VAR\n  twice : INT;\nEND_VAR\nfast := speed > limit AND NOT run;\n"
                + "run := fast XOR run OR TRUE;\ntwice := speed * 2;\n");
        AbstractCompiler compiler = (AbstractCompiler) line1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        // On failure, the recorded error log is shown as the message.
        assertEquals(LogTest.Recorder.ERR.toString(), 0, compiler.getAnaliser().getNumberOfErrors());
        assertTrue(line1.getResourceWorkFolder().getFileObject("ladder.bin").getSize() > 0);
    }
}
