/*
 * Builds a throwaway PLC300 configuration in a new temporary folder and compiles it through the
 * CompileResourceProvider of the resource's lookup. resource writes resource.properties for device
 * PLC300 at a given version, and program puts a ladder, a task and three INT globals into the
 * resource folder. The archive, download and firmware tests reuse resource, program, work and
 * TASK. The tests check the names in the work folder and the errors that LogTest.Recorder.ERR
 * collects, and that clean empties the folder.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecValue;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpsprojectapi.CleanProvider;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.LogTest;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * Build and Clean of a PLC300 resource through the compiler its lookup gives: a task running a
 * ladder program with a block on global variables.
 */
public class BuildPlc300Test {

    /**
     * One rung calls FB_MUL with Speed and Ratio as inputs and the given name as output. The name
     * is inserted as it is, so an undeclared one such as "Nowhere" makes the build fail.
     */
    private static String ladder(String result) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LADDER>\n"
                + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"Speed,Ratio," + result + "\"/></RUNG>\n"
                + "</LADDER>\n";
    }

    /**
     * A cyclic task with interval 10 and delay 0 that runs ladderdiagram/main.xdd with the
     * watchdog off. Tests insert elements into it with replace, such as a systemVariable after
     * paths.
     */
    public static final String TASK = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<pouTask type=\"CYCLIC\" priority=\"0\">\n"
            + "    <paths><path folder=\"ladderdiagram\" fileName=\"main\" extension=\"xdd\"/></paths>\n"
            + "    <cyclic timeInterval=\"10\" startDelay=\"0\"/>\n"
            + "    <watchdog selected=\"false\" time=\"100\" sensitivity=\"1\"/>\n"
            + "</pouTask>\n";

    /**
     * An INT global with no address in the %MW area and initial value 0, so the compiler has to
     * place it.
     */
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

    /**
     * Defaults to firmware 1.70 and the plain TASK.
     */
    static Resource resource(String result) throws IOException {
        return resource("1.70", result, TASK);
    }

    static Resource resource(String version, String result, String task) throws IOException {
        // Each call gets a new temporary folder, so resources made in the same run share no files.
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        // The properties go under configuration/Line1, and Line1 beside configuration holds the
        // program.
        File properties = new File(plant, "configuration/Line1");
        properties.mkdirs();
        new File(plant, "Line1").mkdirs();
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=Line1\ndevice.name=PLC300\ndevice.version=" + version + "\n");
        // The folder is normalized before toFileObject so that the resource is found by the same
        // path the filesystem uses.
        return program(FileUtil.toFileObject(FileUtil.normalizeFile(new File(plant, "Line1"))), result, task);
    }

    /**
     * @return the resource of the folder, with a task running a ladder program that multiplies the
     *     global variables Speed and Ratio into the result
     */
    public static Resource program(FileObject folder, String result, String task) throws IOException {
        // The resource is taken before its content is written, so program can also be used on a
        // folder prepared elsewhere.
        Resource resource = Resource.getDefault(folder);
        write(folder.createFolder("ladderdiagram").createData("main", "xdd"), ladder(result));
        // The userfunctionblock folder is created empty, since no block of its own is used.
        folder.createFolder("userfunctionblock");
        write(folder.createFolder("tasks").createData("Main", "xtk"), task);
        // Setpoint is declared too, so resource("Setpoint") builds without errors; its own type is
        // INT, like the two inputs.
        resource.getLookup().lookup(GlobalVariables.class).addVariableAll(List.of(global("Speed"), global("Ratio"), global("Setpoint")));
        return resource;
    }

    static List<String> work(Resource resource) {
        // Names are sorted so the list compares the same way each time; it is empty once clean has
        // run.
        return Arrays.stream(resource.getResourceWorkFolder().getChildren()).map(FileObject::getNameExt).sorted().collect(Collectors.toList());
    }

    @Test
    public void buildWritesTheBinariesAndCleanRemovesThem() throws Exception {
        Resource line1 = resource("Setpoint");
        CompileResourceProvider compiler = line1.getLookup().lookup(CompileResourceProvider.class);
        assertTrue(compiler instanceof Compiler_PLC300);
        compiler.buildAll();
        // The error log is the failure text, so a failed build shows why.
        assertEquals(LogTest.Recorder.ERR.toString(), 0, ((Compiler_PLC300) compiler).getAnaliser().getNumberOfErrors());
        assertTrue(work(line1).toString(), work(line1).containsAll(List.of("ladder.bin", "info.bin", "volatile.bin", "retain.bin",
                "pous.lps", "pouCallTable.bin", "logEvents.lgevs", "tasks.tsks", "varmap.xvm", "setup.bin", "filesystem.bin")));
        // the EINT3 slot's configurations go where the linker reads them
        assertNotNull(line1.getResourceWorkFolder().getFileObject("tasks_eint2.taskconfigs"));
        // With no log events the list is still written, with a size of 0 bytes.
        assertEquals("no log event gives an empty list", 0, line1.getResourceWorkFolder().getFileObject("logEvents.lgevs").getSize());

        line1.getLookup().lookup(CleanProvider.class).clean();
        // Clean removes everything in the work folder, not just the binaries listed above.
        assertEquals(List.of(), work(line1));
    }

    @Test
    public void anUnknownVariableEndsTheBuildWithItsErrorAndNoBinaries() throws Exception {
        // a member of a variable that is no structure is unknown too
        for (String[] unknown : new String[][]{{"Nowhere", "E0068"}, {"Setpoint.limit", "Setpoint.limit is not declared"}}) {
            // A new resource on each pass keeps the first case's output out of the second.
            Resource line1 = resource(unknown[0]);
            Compiler_PLC300 compiler = (Compiler_PLC300) line1.getLookup().lookup(CompileResourceProvider.class);
            compiler.buildAll();
            assertTrue(compiler.getAnaliser().getNumberOfErrors() > 0);
            assertTrue(LogTest.Recorder.ERR.toString(), LogTest.Recorder.ERR.toString().contains(unknown[1]));
            // A ladder error stops the build before ladder.bin is written.
            assertFalse(work(line1).contains("ladder.bin"));
        }
    }

    @Test
    public void anUnreadableSetupIsAnErrorAndWritesNoSetup() throws Exception {
        Resource line1 = resource("Setpoint");
        // "<setup" is unfinished XML, so the setup cannot be parsed; createData makes the
        // properties path if it is missing.
        write(FileUtil.createData(line1.getResourcePropertiesFolder(), "Setup Configuration.xsc"), "<setup");
        Compiler_PLC300 compiler = (Compiler_PLC300) line1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        // The setup error is logged as E7002, and setup.bin is not written.
        assertTrue(LogTest.Recorder.ERR.toString(), LogTest.Recorder.ERR.toString().contains("E7002"));
        assertFalse(work(line1).contains("setup.bin"));
    }

    @Test
    public void aCyclicTaskWithItsDisableSystemVariableBuildsWithTheVariablesPlace() throws Exception {
        // The systemVariable element names the variable that disables the task, placed after the
        // task's paths.
        Resource line1 = resource("1.70", "Setpoint", TASK.replace("</paths>\n", "</paths>\n    <systemVariable>INTERVAL_TASK1_DISABLE</systemVariable>\n"));
        Compiler_PLC300 compiler = (Compiler_PLC300) line1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        assertEquals(LogTest.Recorder.ERR.toString(), 0, compiler.getAnaliser().getNumberOfErrors());
        // the task's disable record follows the 20 fixed bytes of its configuration: offset,
        // base, bit, type, length of the variable's place (its first bit of the system area)
        ByteBuffer config = ByteBuffer.wrap(line1.getResourceWorkFolder().getFileObject("tasks_100us.taskconfigs").asBytes()).order(ByteOrder.LITTLE_ENDIAN);
        // Read little-endian at byte 20: offset 0 means the variable's place is the first of the
        // system area.
        assertEquals(0, config.getInt(20));
        // Bytes 24 to 27 hold one value each: base, bit, type and length, matched here against
        // enum ordinals.
        assertEquals(CompilerVar.CodeStructVarIBase.GLOBAL_SYSTEM.ordinal(), config.get(24));
        assertEquals(0, config.get(25));
        assertEquals(IecValue.IECType.BOOL.ordinal(), config.get(26));
        assertEquals(1, config.get(27));
    }
}
