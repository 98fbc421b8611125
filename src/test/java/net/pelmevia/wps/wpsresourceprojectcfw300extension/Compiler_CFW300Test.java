/*
 * Lays out a resource folder by hand with a ladder program and a task file, runs the compiler from
 * the resource's lookup, and checks the error count, the error log and the files in the work
 * folder. The operand of the program's single MUL block decides the outcome: Ratio is declared,
 * Missing is not. One test checks HeaderFile3 on an in-memory file, and the last repeats the build
 * for other devices, each with its own compiler class.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.struct.HeaderFile3;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.LogTest;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.TASK_MODE;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * A CFW300 resource with a ladder program run by a cyclic task is built by the compiler that its
 * lookup gives: the drive's binaries land in the work folder; a program that uses an undeclared
 * variable gives errors and leaves no binaries.
 */
public class Compiler_CFW300Test {

    /**
     * Ladder source with one local INT Ratio of initial value 2 and a single rung. String.format
     * in drive fills the %s, so the first argument of MUL is whatever operand the caller passes.
     */
    private static final String PROGRAM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<LADDER>\n"
            + "  <VARIABLE tag=\"Ratio\" datatype=\"INT\" group=\"LOCAL\" address=\"\" at=\"\" bit=\"\" size=\"0\" initialvalue=\"2\"/>\n"
            + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"%s,Ratio,Ratio\"/></RUNG>\n"
            + "</LADDER>\n";

    /**
     * Task file linking a cyclic task of priority 1, with 10 as its time interval, to
     * ladderdiagram/main.xdd, the program drive writes; the other elements carry fixed values.
     */
    private static final String TASK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<pouTask type=\"" + TASK_MODE.CYCLIC.name() + "\" priority=\"1\"><paths><path folder=\"ladderdiagram\" fileName=\"main\" extension=\"xdd\"/></paths>"
            + "<cyclic timeInterval=\"10\" startDelay=\"0\"/><event/><extEvent option=\"DI01\"/><count option=\"PULSE_A\"/><taskSystem option=\"START\"/>"
            + "<watchdog selected=\"false\" time=\"100\" sensitivity=\"1\"/></pouTask>\n";

    /**
     * Each call makes a new plant, so the program goes into a fresh Drive1, a CFW300 resource at
     * 4.20.
     */
    static Resource drive(String operand) throws Exception {
        return drive(ConfigurationFixture.createPlant().getFileObject("Drive1"), operand);
    }

    /**
     * The resource of the folder with the program main (MUL of the operand and Ratio into Ratio)
     * run by a cyclic task.
     */
    public static Resource drive(FileObject folder, String operand) throws Exception {
        // createFolder fails when the folder already exists, so a resource folder can pass through
        // this method only once.
        write(folder.createFolder("ladderdiagram").createData("main", "xdd"), String.format(PROGRAM, operand));
        folder.createFolder("userfunctionblock");
        write(folder.createFolder("tasks").createData("Main", "xtk"), TASK);
        return Resource.getDefault(folder);
    }

    /**
     * Writes the text as UTF-8, the encoding the XML headers of PROGRAM and TASK declare;
     * try-with-resources closes the stream before the compiler reads the file.
     */
    private static void write(FileObject file, String text) throws Exception {
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aLadderProgramIsBuiltIntoTheDrivesBinaries() throws Exception {
        Resource drive1 = drive("Ratio");
        CompileResourceProvider compiler = drive1.getLookup().lookup(CompileResourceProvider.class);
        // When the lookup gives some other provider, the message names it.
        assertTrue(String.valueOf(compiler), compiler instanceof Compiler_CFW300);
        compiler.buildAll();
        FileObject work = drive1.getResourceWorkFolder();
        // The recorded error log is the failure message, so a failed build shows its errors.
        assertEquals(LogTest.Recorder.ERR.toString(), 0, ((Compiler_CFW300) compiler).getAnaliser().getNumberOfErrors());
        // These four files in the work folder are what a successful build leaves.
        for (String name : new String[]{"pous.lps", "ladder.bin", "info.bin", "volatile.bin"}) {
            assertNotNull(name, work.getFileObject(name));
        }
    }

    @Test
    public void anUndeclaredVariableIsReportedAndLeavesNoBinaries() throws Exception {
        Resource drive1 = drive("Missing");
        Compiler_CFW300 compiler = (Compiler_CFW300) drive1.getLookup().lookup(CompileResourceProvider.class);
        compiler.buildAll();
        // The undeclared operand is reported exactly once, with code E0068 and the rung, block and
        // argument in the log line, and ladder.bin is not written.
        assertEquals("reported once", 1, compiler.getAnaliser().getNumberOfErrors());
        assertTrue(LogTest.Recorder.ERR.toString(), LogTest.Recorder.ERR.toString().contains("E0068: File main.icd, rung 1, block MUL: argument Value1: no variable Missing."));
        assertNull(drive1.getResourceWorkFolder().getFileObject("ladder.bin"));
    }

    @Test
    public void theHeaderAndChecksumLeaveTheLastByteOfTheDataWhole() throws Exception {
        // An in-memory file system keeps this check off disk.
        FileObject file = FileUtil.createMemoryFileSystem().getRoot().createData("info", "bin");
        write(file, "abcdefg");
        HeaderFile3.create(file, "F30", (byte) 1);
        // After the header is added, the seven data bytes start right after Header().size() bytes
        // and still end with g, so neither the header nor the checksum overwrites the last byte.
        assertEquals("abcdefg", new String(file.asBytes(), new HeaderFile3.Header().size(), 7, StandardCharsets.US_ASCII));
    }

    @Test
    public void eachDriveOfTheFamilyLinksItsLadderWithItsTag() throws Exception {
        // Maps each device name to the three-letter tag its ladder.bin starts with; ADW300 and
        // ADW300HB share A30.
        Map<String, String> tags = Map.of("ADW300", "A30", "ADW300HB", "A30", "CFW100", "F10", "ECMI", "ECI");
        for (Map.Entry<String, String> device : tags.entrySet()) {
            // Each device gets its own temporary plant with one resource, Unit1, at version 1.00,
            // written by hand the way ConfigurationFixture does it.
            File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
            new File(plant, "configuration/Unit1").mkdirs();
            new File(plant, "Unit1").mkdirs();
            Files.writeString(new File(plant, "configuration/Unit1/resource.properties").toPath(),
                    "resource.name=Unit1\ndevice.name=" + device.getKey() + "\ndevice.version=1.00\n");
            Resource unit1 = drive(FileUtil.toFileObject(FileUtil.normalizeFile(plant)).getFileObject("Unit1"), "Ratio");
            CompileResourceProvider compiler = unit1.getLookup().lookup(CompileResourceProvider.class);
            // The lookup picks the compiler class by device name: Compiler_ followed by the
            // device.
            assertEquals("Compiler_" + device.getKey(), compiler.getClass().getSimpleName());
            compiler.buildAll();
            byte[] ladder = unit1.getResourceWorkFolder().getFileObject("ladder.bin").asBytes();
            // The first three bytes of ladder.bin, read as ASCII, must equal the tag, and the
            // device name is the failure message. Map.of fixes no order, so the devices may be
            // built in any order.
            assertEquals(device.getKey(), device.getValue(), new String(ladder, 0, 3, StandardCharsets.US_ASCII));
        }
    }
}
