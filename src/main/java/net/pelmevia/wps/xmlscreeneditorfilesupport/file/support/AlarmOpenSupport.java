/*
 * Opens the alarm table in its window (the support keeps the window while it is open).
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file.support;

import net.pelmevia.wps.xmlscreeneditorfilesupport.file.AlarmTableDataObject;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.AlarmCloneable;

import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.windows.CloneableTopComponent;

public class AlarmOpenSupport extends OpenSupport implements OpenCookie, CloseCookie {

    public AlarmOpenSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    @Override
    protected CloneableTopComponent createCloneableTopComponent() {
        return new AlarmCloneable((AlarmTableDataObject) entry.getDataObject());
    }
}
