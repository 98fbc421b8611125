/*
 * Sets a component's icon to color or monochrome, as the icon enabler does, and in both states
 * sets a tooltip that names the file's path and its owning resource.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.beans.BeanInfo;

import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Use this class for enable or disable display tooltip of a component.
 *
 * @see MainResourceProvider
 */
public class MainResourceComponentEnableTooltip extends MainResourceComponentEnable{

    
    public MainResourceComponentEnableTooltip(DataObject dataObject){
        super(dataObject);
    }    
    
    /**
     * Enable notify in tooltip of a component
     * @param t
     * @param mainResource 
     */
    @Override
    protected void componentEnable(TopComponent t, Resource mainResource) {
        
        t.setIcon(dataObject.getNodeDelegate().getIcon(BeanInfo.ICON_COLOR_16x16));
        // The path is taken relative to the ladderdiagram child of the resource folder, so a file
        // at ladderdiagram/a/b.ld yields a/b.ld.
        final String toolTipText = FileUtil.getRelativePath(mainResource.getResourceFolder().getFileObject("ladderdiagram"),dataObject.getPrimaryFile());
            // The tooltip text is the same whether enabled or disabled; for example, path a/b.ld
            // in resource R gives a/b.ld (R).
            t.setToolTipText(toolTipText+" ("+mainResource.getName()+")");
    }    
    
    /**
     * Disable notify in tooltip of a component
     * @param t
     * @param mainResource 
     */
    @Override
    protected void componentDisable(TopComponent t, Resource mainResource) {
        
        t.setIcon(dataObject.getNodeDelegate().getIcon(BeanInfo.ICON_MONO_16x16));
        final String toolTipText = FileUtil.getRelativePath(mainResource.getResourceFolder().getFileObject("ladderdiagram"),dataObject.getPrimaryFile());
        t.setToolTipText(toolTipText+" ("+mainResource.getName()+")");
    }
    
}
