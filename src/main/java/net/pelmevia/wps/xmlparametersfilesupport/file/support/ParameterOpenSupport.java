/*
 * Builds the editor window for a parameter file when the platform opens it: it takes an instance
 * that ResolvableHelper already finds for the data object, or else creates a new
 * ParameterCloneable, and then tells any MainResourceComponentEnable in that window's lookup that
 * the component changed.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file.support;

import java.util.Optional;

import net.pelmevia.wps.wpsprojectapi.MainResourceComponentEnable;
import net.pelmevia.wps.wpsprojectapi.project.utils.ResolvableHelper;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterDataObject;
import net.pelmevia.wps.xmlparametersfilesupport.ui.ParameterCloneable;

import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.windows.CloneableTopComponent;

/**
 * Open support that creates the user parameter editor component.
 */
public class ParameterOpenSupport extends OpenSupport implements OpenCookie, CloseCookie {

    public ParameterOpenSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    @Override
    protected CloneableTopComponent createCloneableTopComponent() {
        // The cast assumes this open support is attached only to entries of a ParameterDataObject;
        // any other data object throws ClassCastException here.
        ParameterDataObject dataObject = (ParameterDataObject) entry.getDataObject();
        // A new window, with its controller load, is built only when none is open for the file.
        ParameterCloneable tc = ResolvableHelper.findInstance(dataObject, ParameterCloneable.class).orElseGet(() -> new ParameterCloneable(dataObject));
        // ofNullable covers a lookup with no MainResourceComponentEnable, in which case no
        // notification is sent and the window is returned unchanged.
        Optional.ofNullable(tc.getLookup().lookup(MainResourceComponentEnable.class))
                .ifPresent(e -> e.componentChange(tc));
        return tc;
    }
}
