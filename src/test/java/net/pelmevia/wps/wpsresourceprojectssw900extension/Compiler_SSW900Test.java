/*
 * Makes a plant with a Starter1 resource for SSW900 1.00, fills it with Compiler_CFW300Test.drive,
 * and builds it with the compiler its lookup gives. The build must log no errors, and ladder.bin
 * must start with the ASCII tag "S90". varTasks.bin must be 20 bytes: a 12-byte control block and
 * one program level of 8.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension;

import java.io.File;
import java.nio.file.Files;

import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300Test;
import net.pelmevia.wps.wpsutilities.LogTest;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * An SSW900 resource is built by the CFW300 compiler with the SSW900 linker and task images: its
 * ladder binary carries the device's tag, and its task image starts with the task's control block.
 */
public class Compiler_SSW900Test {

    @Test
    public void theProgramIsLinkedWithTheSoftStartersTag() throws Exception {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        new File(plant, "configuration/Starter1").mkdirs();
        new File(plant, "Starter1").mkdirs();
        Files.writeString(new File(plant, "configuration/Starter1/resource.properties").toPath(),
                "resource.name=Starter1\ndevice.name=SSW900\ndevice.version=1.00\n");
        // The plant is normalized and turned into a FileObject before its Starter1 child is taken.
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(plant)).getFileObject("Starter1");
        Resource starter1 = Compiler_CFW300Test.drive(folder, "Ratio");

        CompileResourceProvider compiler = starter1.getLookup().lookup(CompileResourceProvider.class);
        // The compiler's string is the failure text, showing which compiler the lookup gave
        // instead.
        assertTrue(String.valueOf(compiler), compiler instanceof Compiler_SSW900);
        compiler.buildAll();

        assertEquals(LogTest.Recorder.ERR.toString(), 0, ((Compiler_SSW900) compiler).getAnaliser().getNumberOfErrors());
        byte[] ladder = starter1.getResourceWorkFolder().getFileObject("ladder.bin").asBytes();
        // The first three bytes are decoded as US-ASCII to compare the device tag.
        assertEquals("S90", new String(ladder, 0, 3, "US-ASCII"));
        assertEquals("control block of 12 bytes, one program level of 8", 20, starter1.getResourceWorkFolder().getFileObject("varTasks.bin").getSize());
    }
}
