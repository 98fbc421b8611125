/*
 * Marks a component as enabled or disabled by its icon: the data object's node icon in color when
 * its resource is the main one, and the monochrome 16x16 variant otherwise.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.beans.BeanInfo;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Use this class for enable or disable display icon of a component.
 *
 * @see MainResourceProvider
 */
public class MainResourceComponentEnableIcon extends MainResourceComponentEnable {


    public MainResourceComponentEnableIcon(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * Enable the icon of component
     *
     * @param t
     * @param mainResource
     */
    @Override
    protected void componentEnable(TopComponent t, Resource mainResource) {
        // The resource argument is not used here; only the data object's node delegate supplies
        // the icon.
        t.setIcon(dataObject.getNodeDelegate().getIcon(BeanInfo.ICON_COLOR_16x16));
    }

    /**
     * Disable the icon of component
     *
     * @param t
     * @param mainResource
     */
    @Override
    protected void componentDisable(TopComponent t, Resource mainResource) {
        t.setIcon(dataObject.getNodeDelegate().getIcon(BeanInfo.ICON_MONO_16x16));
    }
}
