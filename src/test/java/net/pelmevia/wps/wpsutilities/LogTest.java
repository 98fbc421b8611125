/*
 * Checks that Log sends titles and plain lines to the Output window's standard stream, and error
 * lines and compiler messages to its error stream. It also checks that clicking a message line
 * calls the given OutputLinkProvider with the message's data map. Recorder is registered as the
 * IOProvider service, and every IO and writer it hands out writes into the same static buffers and
 * records each line listener. This lets the test read the output and fire the last listener after
 * Log has written.
 */
package net.pelmevia.wps.wpsutilities;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;

import org.junit.Test;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

import static org.junit.Assert.*;

/**
 * The Output-window log: lines reach the platform's Output window, errors its error stream, and a
 * compiler message's link calls its OutputLinkProvider.
 */
public class LogTest {

    @Test
    public void linesReachTheOutputWindowAndLinksCallTheProvider() throws IOException {
        // reset() comes first so that the lines written below start from a fresh Log state.
        Log.reset();
        Log.putTitle("Build");
        Log.putString("step");
        Log.putErrorString("failed");
        List<Map<Log.Key, String>> clicked = new ArrayList<>();
        Map<Log.Key, String> data = new EnumMap<>(Log.Key.class);
        data.put(Log.Key.TAG, "Motor");
        // clicked::add acts as the link provider, so a click on the line stores the data map in
        // clicked.
        Log.putMessage("E0105", "unknown variable", clicked::add, data);

        assertTrue(Recorder.OUT.toString().contains("Build"));
        assertTrue(Recorder.OUT.toString().contains("step"));
        assertTrue(Recorder.ERR.toString().contains("failed"));
        // A compiler message is written to the error stream, not the standard one.
        assertTrue(Recorder.ERR.toString().contains("unknown variable"));
        // The last recorded listener belongs to the message, the last line written with a
        // listener, and calling outputLineAction simulates a click on it.
        Recorder.LISTENERS.get(Recorder.LISTENERS.size() - 1).outputLineAction(null);
        assertEquals("Motor", clicked.get(0).get(Log.Key.TAG));
    }

    /** The Output window, as the test sees it: it records what is written. */
    @ServiceProvider(service = IOProvider.class, position = 1)
    public static final class Recorder extends IOProvider {

        /**
         * These buffers are static and never cleared, so the text of every IO and writer
         * accumulates in them for the life of the test JVM.
         */
        public static final StringWriter OUT = new StringWriter();
        public static final StringWriter ERR = new StringWriter();
        /**
         * println(String, OutputListener) adds each listener here, a null one included, in the
         * order the lines were written.
         */
        public static final List<OutputListener> LISTENERS = new ArrayList<>();

        @Override
        public InputOutput getIO(String name, boolean newIO) {
            // A new IO is returned for every name and newIO flag, and all of them write into the
            // shared buffers.
            return new IO();
        }

        @Override
        public OutputWriter getStdOut() {
            return new Writer(OUT);
        }

        /**
         * Wraps a character writer so that a line written with a listener is both printed and has
         * its listener recorded.
         */
        private static final class Writer extends OutputWriter {

            Writer(java.io.Writer w) {
                super(w);
            }

            @Override
            public void println(String s, OutputListener l) {
                println(s);
                LISTENERS.add(l);
            }

            /**
             * This reset does nothing, so a reset of the writer does not wipe the recorded text.
             */
            @Override
            public void reset() {
            }
        }

        /**
         * Only getOut and getErr do real work, while the other members do nothing or report null
         * or false, because the test only reads what was written.
         */
        private static final class IO implements InputOutput {

            @Override
            public OutputWriter getOut() {
                return new Writer(OUT);
            }

            @Override
            public OutputWriter getErr() {
                return new Writer(ERR);
            }

            @Override
            public Reader getIn() {
                return null;
            }

            @Override
            public Reader flushReader() {
                return null;
            }

            @Override
            public void closeInputOutput() {
            }

            @Override
            public boolean isClosed() {
                return false;
            }

            @Override
            public void select() {
            }

            @Override
            public void setOutputVisible(boolean value) {
            }

            @Override
            public void setErrVisible(boolean value) {
            }

            @Override
            public void setInputVisible(boolean value) {
            }

            @Override
            public void setErrSeparated(boolean value) {
            }

            @Override
            public boolean isErrSeparated() {
                return false;
            }

            @Override
            public void setFocusTaken(boolean value) {
            }

            @Override
            public boolean isFocusTaken() {
                return false;
            }
        }
    }
}
