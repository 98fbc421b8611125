/*
 * Link of the messages about a variable of the resource: a click opens the Variables window and
 * shows the variable named by the message's GROUP and TAG keys there.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.util.Map;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class VariablesOutputLink implements OutputLinkProvider {

    /**
     * Window-system id of the Variables window.
     */
    private static final String VARIABLES_WINDOW = "VariablesTopComponent";

    @Override
    public void link(Map<Log.Key, String> data) {
        TopComponent window = WindowManager.getDefault().findTopComponent(VARIABLES_WINDOW);
        if (window == null) {
            return;
        }
        window.open();
        window.requestActive();
        if (window instanceof OutputLinkProvider && data.containsKey(Log.Key.GROUP)) {
            ((OutputLinkProvider) window).link(data);
        }
    }
}
