/*
 * Static log on the platform's Output window, in one tab shared by the compilers, exports and
 * imports. It writes titles, plain lines, error lines, "file created" lines and the error and
 * warning totals of a build. Warnings can carry an OutputListener, and messages can carry an
 * OutputLinkProvider: their line is then a hyperlink, and a click runs the listener or hands the
 * message's data to the provider, which opens the editor at the place the message names.
 */
package net.pelmevia.wps.wpsutilities;

import java.io.IOException;
import java.util.Map;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

public final class Log {

    /**
     * Keys of the data that a message hands to its OutputLinkProvider.
     */
    public enum Key {
        TAG, GROUP, FOLDER, FILE, FILE_EXT, FUNCTIONKEY, VARIABLE, SCREENCOMPONENT, ROW, COLUMN
    }

    /**
     * Lines about a file, such as "x.bin created".
     */
    public enum Item {
        CREATED;

        public void putItem(String fileName) {
            putString(NbBundle.getMessage(Log.class, "Log.Item." + name(), fileName));
        }
    }

    private Log() {
    }

    private static InputOutput io() {
        return IOProvider.getDefault().getIO(NbBundle.getMessage(Log.class, "Log.tab"), false);
    }

    private static OutputWriter out() {
        return io().getOut();
    }

    private static OutputWriter err() {
        return io().getErr();
    }

    /**
     * Brings the log's tab to the front.
     */
    public static void show() {
        io().select();
    }

    /**
     * Clears the log's tab.
     */
    public static void reset() throws IOException {
        out().reset();
    }

    public static void putTitle(String title) {
        OutputWriter out = out();
        out.println();
        out.println(title);
    }

    public static void putString(String text) {
        out().println(text);
    }

    public static void putErrorString(String text) {
        err().println(text);
    }

    public static void info(String text) {
        out().println(text);
    }

    public static void error(String text) {
        err().println(text);
    }

    public static void error(Throwable ex) {
        ex.printStackTrace(err());
    }

    /**
     * The totals of a build, on the error stream when there are errors.
     */
    public static void putResult(int errors, int warnings) {
        String text = NbBundle.getMessage(Log.class, "Log.result", errors, warnings);
        (errors > 0 ? err() : out()).println(text);
    }

    /**
     * A warning line "code: message" whose click runs the listener.
     */
    public static void putWarning(String code, String message, OutputListener listener) {
        println(out(), code, message, listener);
    }

    /**
     * A line whose click runs the listener, such as a match of a search.
     */
    public static void putLink(String text, OutputListener listener) {
        try {
            out().println(text, listener);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * A compiler message line "code: message". Codes that start with 'E' are errors and go to the
     * error stream. With a link, a click on the line calls link.link(data).
     */
    public static void putMessage(String code, String message, OutputLinkProvider link, Map<Key, String> data) {
        OutputWriter writer = code.startsWith("E") ? err() : out();
        println(writer, code, message, (link == null) ? null : new LinkListener(link, data));
    }

    private static void println(OutputWriter writer, String code, String message, OutputListener listener) {
        String text = NbBundle.getMessage(Log.class, "Log.message", code, message);
        if (listener == null) {
            writer.println(text);
            return;
        }
        try {
            writer.println(text, listener);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private static final class LinkListener implements OutputListener {

        private final OutputLinkProvider link;
        private final Map<Key, String> data;

        LinkListener(OutputLinkProvider link, Map<Key, String> data) {
            this.link = link;
            this.data = data;
        }

        @Override
        public void outputLineAction(OutputEvent ev) {
            link.link(data);
        }

        @Override
        public void outputLineSelected(OutputEvent ev) {
        }

        @Override
        public void outputLineCleared(OutputEvent ev) {
        }
    }
}
