/*
 * A place that an Output-window message can point at. A click on the message's line calls
 * link(data) with the keys that locate the place (tag, group, file, function key ...), and the
 * provider opens its editor there. Providers that count errors and warnings of their own override
 * the two counters; the others report none.
 */
package net.pelmevia.wps.wpscompilerapi.analiser;

import java.util.Map;

import net.pelmevia.wps.wpsutilities.Log;

public interface OutputLinkProvider {

    void link(Map<Log.Key, String> data);

    default int getNumberOfErrors() {
        return 0;
    }

    default int getNumberOfWarnings() {
        return 0;
    }
}
