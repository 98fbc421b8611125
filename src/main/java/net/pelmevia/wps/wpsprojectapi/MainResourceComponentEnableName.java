/*
 * Extends the icon behavior by also restyling the component's HTML display name, plain when
 * enabled and grey when disabled.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Use this class for enable or disable name in display of a component.
 *
 * @see MainResourceProvider
 */
public class MainResourceComponentEnableName extends MainResourceComponentEnableIcon {


    public MainResourceComponentEnableName(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * Enable Name of component
     *
     * @param t
     * @param mainResource
     */
    @Override
    protected void componentEnable(TopComponent t, Resource mainResource) {

        // Calls the icon step first so that the name and the icon change together.
        super.componentEnable(t, mainResource);
        t.setHtmlDisplayName("<html>" + t.getDisplayName() + "</html>");
    }

    /**
     * Disable Name of component
     *
     * @param t
     * @param mainResource
     */
    @Override
    protected void componentDisable(TopComponent t, Resource mainResource) {

        super.componentDisable(t, mainResource);
        // Builds the HTML name from the plain display name on each call, so repeated calls do not
        // nest the markup.
        t.setHtmlDisplayName("<html><font color='#AAAAAA'>" + t.getDisplayName() + "</font></html>");
    }

}
