package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.List;

import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.LogTest;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Build of a PLC300 2.10 resource through the compiler of its firmware that the resource lookup
 * gives: a task running a ladder program with a block on global variables.
 */
public class BuildPlc300FirmwareTest {

    @Test
    public void aFirmware210ResourceBuildsThroughItsOwnCompiler() throws Exception {
        Resource line = BuildPlc300Test.resource("2.10", "Setpoint", BuildPlc300Test.TASK);

        CompileResourceProvider compiler = line.getLookup().lookup(CompileResourceProvider.class);
        assertEquals(Compiler_PLC300_210.class, compiler.getClass());
        compiler.buildAll();
        assertEquals(LogTest.Recorder.ERR.toString(), 0, ((Compiler_PLC300) compiler).getAnaliser().getNumberOfErrors());
        List<String> work = BuildPlc300Test.work(line);
        assertTrue(work.toString(), work.containsAll(List.of("ladder.bin", "info.bin", "volatile.bin", "retain.bin",
                "pous.lps", "pouCallTable.bin", "tasks.tsks", "varmap.xvm", "setup.bin", "filesystem.bin")));
    }
}
