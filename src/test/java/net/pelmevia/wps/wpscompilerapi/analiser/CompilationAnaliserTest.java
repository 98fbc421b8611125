package net.pelmevia.wps.wpscompilerapi.analiser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.LogTest;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Compiler messages: errors and warnings are counted apart, each is written to the Output window,
 * and its link hands the message's variable to the link provider.
 */
public class CompilationAnaliserTest {

    @Test
    public void messagesAreCountedWrittenAndLinked() {
        List<Map<Log.Key, String>> clicked = new ArrayList<>();
        CompilationAnaliser analiser = new CompilationAnaliser();
        analiser.add(clicked::add, CompilationAnaliser.Code.E0005, "GLOBAL", "Motor", "3");
        analiser.add(CompilationAnaliser.Code.W0015, "GLOBAL", "A", "GLOBAL", "B");
        CompilationAnaliser total = new CompilationAnaliser();
        total.append(analiser);

        assertEquals(1, total.getNumberOfErrors());
        assertEquals(1, total.getNumberOfWarnings());
        assertTrue(LogTest.Recorder.ERR.toString().contains("Item 3 of group GLOBAL"));
        LogTest.Recorder.LISTENERS.get(LogTest.Recorder.LISTENERS.size() - 1).outputLineAction(null);
        assertEquals("Motor", clicked.get(0).get(Log.Key.TAG));
        assertEquals("GLOBAL", clicked.get(0).get(Log.Key.GROUP));
    }
}
