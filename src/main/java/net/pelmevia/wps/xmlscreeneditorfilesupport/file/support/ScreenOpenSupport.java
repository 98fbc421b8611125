/*
 * Opens a screen file in its editor window, reusing the window already open for it.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file.support;

import net.pelmevia.wps.xmlscreeneditorfilesupport.file.ScreenDataObject;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.ScreenCloneable;

import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.windows.CloneableTopComponent;

public class ScreenOpenSupport extends OpenSupport implements OpenCookie, CloseCookie {

    public ScreenOpenSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    @Override
    protected CloneableTopComponent createCloneableTopComponent() {
        // The entry belongs to the ScreenDataObject that adds this support in its constructor.
        ScreenDataObject dataObject = (ScreenDataObject) entry.getDataObject();
        ScreenCloneable window = ScreenCloneable.findInstance(dataObject);
        // Reusing the window that findInstance returns keeps a single editor per screen file, and
        // a new window is made only when it finds none.
        return window != null ? window : new ScreenCloneable(dataObject);
    }
}
