/*
 * Collects the messages of a compile: each message is written at once to the Output window as
 * "code: text", and the analiser counts it as an error (codes starting with 'E') or a warning
 * (codes starting with 'W'). The texts are in this package's Bundle, keyed by code, with the
 * message arguments as {0}, {1}, ... Messages about a variable or a file also hand its group, tag,
 * folder, file name and extension to the message's OutputLinkProvider, so a click on the line
 * opens the editor there.
 */
package net.pelmevia.wps.wpscompilerapi.analiser;

import static net.pelmevia.wps.wpsutilities.Log.Key.FILE;
import static net.pelmevia.wps.wpsutilities.Log.Key.FILE_EXT;
import static net.pelmevia.wps.wpsutilities.Log.Key.FOLDER;
import static net.pelmevia.wps.wpsutilities.Log.Key.GROUP;
import static net.pelmevia.wps.wpsutilities.Log.Key.TAG;
import static net.pelmevia.wps.wpsutilities.Log.Key.ROW;
import static net.pelmevia.wps.wpsutilities.Log.Key.COLUMN;
import static net.pelmevia.wps.wpsutilities.Log.Key.VARIABLE;
import static net.pelmevia.wps.wpsutilities.Log.Key.SCREENCOMPONENT;
import static net.pelmevia.wps.wpsutilities.Log.Key.FUNCTIONKEY;

import java.util.EnumMap;
import java.util.Map;

import net.pelmevia.wps.wpsutilities.Log;

import org.openide.util.NbBundle;

public class CompilationAnaliser {

    /**
     * The compiler's message codes. The keys given to each code name, position by position, the
     * message arguments that go into the link data; a null key leaves that argument out.
     */
    public enum Code {
        E0001(GROUP, TAG),
        E0002,
        E0003,
        E0004,
        E0005(GROUP, TAG),
        E0006(GROUP, TAG),
        E0007(GROUP, TAG),
        E0008(GROUP, TAG),
        E0010(GROUP, TAG),
        E0011(GROUP, TAG),
        E0012(GROUP, TAG),
        E0013(GROUP, TAG),
        E0014(GROUP),
        E0016,
        E0017,
        E0019(null, GROUP, TAG),
        E0020,
        E0022(GROUP, TAG),
        E0023,
        E0024,
        E0026,
        E0028,
        E0031,
        E0035,
        E0036,
        E0043(null, GROUP, TAG),
        E0044,
        E0048(null, TAG),
        E0049(null, TAG),
        E0050(null, TAG),
        E0051(null, TAG),
        E0052(null, TAG),
        E0056,
        E0057,
        E0058,
        E0060(FOLDER, FILE, FILE_EXT, TAG, GROUP),
        E0062,
        E0064,
        E0066,
        E0067,
        E0068,
        E0069,
        E0070,
        E0071,
        E0072,
        E0073,
        E0074(null, TAG),
        E0077,
        E0080,
        E0101(FOLDER, FILE, FILE_EXT, GROUP, TAG),
        E0105(FOLDER, FILE, FILE_EXT, GROUP, TAG),
        E0106(FOLDER, FILE, FILE_EXT, GROUP, TAG),
        E0107(null, TAG, GROUP),
        E0111,
        E0112,
        E0113(null, null, null, GROUP, TAG),
        E0115(null, null, GROUP, TAG),
        E0116(null, null, null, null, GROUP, TAG),
        E0117(null, GROUP, TAG),
        E0118(null, GROUP, TAG),
        E0119(null, FOLDER, FILE, FILE_EXT, GROUP, TAG),
        E0120(GROUP, TAG),
        E0121,
        E0122(FOLDER, FILE, FILE_EXT, GROUP, TAG),
        E3001,
        E5001(null, ROW, COLUMN, VARIABLE, SCREENCOMPONENT),
        E5002(null, FUNCTIONKEY, VARIABLE),
        E6001,
        E6002,
        E6003,
        E6004,
        E7001,
        E7002,
        E9001,
        E9002,
        E9003,
        W0015(GROUP, TAG),
        W0018(GROUP, TAG),
        W0019(FOLDER, FILE, FILE_EXT, GROUP, TAG),
        W5001,
        W0020(null, null, null, FOLDER, FILE, FILE_EXT),
        W0036(GROUP, TAG),
        W0055,
        W0065,
        W0074,
        W0075,
        W0076,
        W0119,
        W0120,
        W4001,
        W4002,
        W9001;

        private final Log.Key[] keys;

        Code(Log.Key... keys) {
            this.keys = keys;
        }

        public String getCodeNumber() {
            return name();
        }

        /**
         * The code's text with its placeholders unfilled.
         */
        public String getBundleMessage() {
            return NbBundle.getMessage(CompilationAnaliser.class, name());
        }

        public void log() {
            log(null);
        }

        /**
         * Writes "code: text" to the Output window; with a link, a click on the line hands the
         * link the keys that this code names in the arguments.
         */
        public void log(OutputLinkProvider link, String... arguments) {
            Map<Log.Key, String> data = new EnumMap<>(Log.Key.class);
            for (int i = 0; i < keys.length && i < arguments.length; i++) {
                if (keys[i] != null && arguments[i] != null) {
                    data.put(keys[i], arguments[i]);
                }
            }
            Log.putMessage(name(), NbBundle.getMessage(CompilationAnaliser.class, name(), (Object[]) arguments), link, data);
        }
    }

    private int numberOfErrors;
    private int numberOfWarnings;

    public void add(Code code, String... arguments) {
        add(null, code, arguments);
    }

    public void add(OutputLinkProvider link, Code code, String... arguments) {
        code.log(link, arguments);
        if (code.name().startsWith("E")) {
            numberOfErrors++;
        } else {
            numberOfWarnings++;
        }
    }

    /**
     * Adds the other analiser's counts to this one's; its messages are already in the Output
     * window.
     */
    public void append(CompilationAnaliser analiser) {
        increment(analiser.numberOfErrors, analiser.numberOfWarnings);
    }

    public void increment(int errors, int warnings) {
        numberOfErrors += errors;
        numberOfWarnings += warnings;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public int getNumberOfWarnings() {
        return numberOfWarnings;
    }
}
