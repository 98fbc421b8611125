package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
 * Build of a PLC300 2.10 resource through the compiler of its firmware that the resource lookup
 * gives: a task running a ladder program with a block on global variables.
 */
public class BuildPlc300FirmwareTest {

    private static final String LADDER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LADDER>\n"
            + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"Speed,Ratio,Setpoint\"/></RUNG>\n"
            + "</LADDER>\n";

    private static final String TASK = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<pouTask type=\"CYCLIC\" priority=\"0\">\n"
            + "    <paths><path folder=\"ladderdiagram\" fileName=\"main\" extension=\"xdd\"/></paths>\n"
            + "    <cyclic timeInterval=\"10\" startDelay=\"0\"/>\n"
            + "    <watchdog selected=\"false\" time=\"100\" sensitivity=\"1\"/>\n"
            + "</pouTask>\n";

    private static VARIABLE global(String tag) {
        VARIABLE var = new VARIABLE();
        var.setTag(tag);
        var.setDatatype("INT");
        var.setGroup("GLOBAL");
        var.setAddress("");
        var.setAt("%MW");
        var.setInitialvalue("0");
        return var;
    }

    private static void write(FileObject file, String text) throws IOException {
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFirmware210ResourceBuildsThroughItsOwnCompiler() throws Exception {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        File properties = new File(plant, "configuration/Line2");
        properties.mkdirs();
        new File(plant, "Line2").mkdirs();
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=Line2\ndevice.name=PLC300\ndevice.version=2.10\n");
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(new File(plant, "Line2")));
        Resource line2 = Resource.getDefault(folder);
        write(folder.createFolder("ladderdiagram").createData("main", "xdd"), LADDER);
        folder.createFolder("userfunctionblock");
        write(folder.createFolder("tasks").createData("Main", "xtk"), TASK);
        line2.getLookup().lookup(GlobalVariables.class).addVariableAll(List.of(global("Speed"), global("Ratio"), global("Setpoint")));

        CompileResourceProvider compiler = line2.getLookup().lookup(CompileResourceProvider.class);
        assertEquals(Compiler_PLC300_210.class, compiler.getClass());
        compiler.buildAll();
        assertEquals(LogTest.Recorder.ERR.toString(), 0, ((Compiler_PLC300) compiler).getAnaliser().getNumberOfErrors());
        List<String> work = Arrays.stream(line2.getResourceWorkFolder().getChildren()).map(FileObject::getNameExt).sorted().collect(Collectors.toList());
        assertTrue(work.toString(), work.containsAll(List.of("ladder.bin", "info.bin", "volatile.bin", "retain.bin",
                "pous.lps", "pouCallTable.bin", "tasks.tsks", "varmap.xvm", "setup.bin", "filesystem.bin")));
    }
}
