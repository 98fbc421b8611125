/*
 * Open and close support for log files. When the file is opened, OpenSupport asks
 * createCloneableTopComponent for a window, which is a LogCloneableTopComponent built around the
 * entry's data object.
 */
package net.pelmevia.wps.xmllogsfilesupport.file.support;

import net.pelmevia.wps.xmllogsfilesupport.file.LogDataObject;
import net.pelmevia.wps.xmllogsfilesupport.ui.LogCloneableTopComponent;

import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.windows.CloneableTopComponent;

public class LogOpenSupport extends OpenSupport implements OpenCookie, CloseCookie {

    public LogOpenSupport(MultiDataObject.Entry primaryEntry) {
        super(primaryEntry);
    }

    protected CloneableTopComponent createCloneableTopComponent() {
        // The cast requires the primary entry to belong to a LogDataObject; any other data object
        // throws ClassCastException here.
        LogDataObject dot = (LogDataObject) this.entry.getDataObject();
        return new LogCloneableTopComponent(dot);
    }
}
