/*
 * Explorer node for a log data object. Its lookup merges the given lookup with the object returned
 * by a controller's createResourceLookup. The constructor binds the controller found in that
 * merged lookup to the data object and registers this node as its property listener. Any change it
 * reports makes the node refresh its icon. The display name drops the ".log" suffix, and the
 * context menu is built from entries registered under a layer folder.
 */
package net.pelmevia.wps.xmllogsfilesupport.file;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.Action;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class LogDataNode extends DataNode implements PropertyChangeListener {

    private static final String ACTIONS_FOLDER = "Loaders/text/log-xml/Actions";

    /**
     * When no controller is passed, it is taken from the Resource that owns the data object's
     * primary file.
     */
    public LogDataNode(DataObject dataObject, Lookup lookup) {
        this(dataObject, Resource.fileOwnerQuery(dataObject.getPrimaryFile()).getLookup().lookup(AbstractLogController.class), lookup);
    }

    public LogDataNode(DataObject dataObject,
            AbstractLogController controller,
            Lookup lookup) {
        // After super, the controller is read back from the merged lookup, not from the parameter,
        // and that controller is bound to the data object and observed.
        super(dataObject, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(controller.createResourceLookup())));
        getLookup().lookup(AbstractLogController.class).setDataObject(dataObject);
        getLookup().lookup(AbstractLogController.class).addPropertyChangeListener(this);
    }
    
    @Override
    public void setDisplayName(String name) {
        // Only the last ".log" is cut, so "Log 13-04-09.log" becomes "Log 13-04-09" and
        // "a.log.log" becomes "a.log"; names without the suffix pass through unchanged.
        if (name.endsWith(".log")) {
           name = name.substring(0, name.lastIndexOf(".log")); 
        }
        
        super.setDisplayName(name);
    }
    
    public void updateDisplayName(String name){
        // Fires a display-name change with the literal "old" as the old value and the given name
        // as the new value; the node's stored name is not changed.
        fireDisplayNameChange("old", name);
    }
    
    @Override
    public String getHtmlDisplayName() {
        // The HTML name is the plain display name, so no markup is added.
        return getDisplayName();
    }

    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        return true;
    }

    @Override
    public boolean canDestroy() {
        return true;
    }

    @Override
    public boolean canRename() {
        return true;
    }

    @Override
    protected Sheet createSheet() {
        // An empty sheet gives the node no properties.
        return new Sheet();
    }

    @Override
    public Image getIcon(int type) {
        // The same image is returned for every icon type, and getOpenedIcon reuses it.
        return ImageUtilities.loadImage("net/pelmevia/wps/xmllogsfilesupport/resources/log_icon_16.png");
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    public AbstractLogController getController() {
        return getLookup().lookup(AbstractLogController.class);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every property change, whatever its name, makes views ask for the icon again.
        fireIconChange();
    }

    @Override
    public Action[] getActions(boolean context) {
        // The context flag is ignored. For example, a folder holding two actions and one
        // non-action entry yields an array of length 3, with null at that entry's position.
        Lookup folderLookup = Lookups.forPath(ACTIONS_FOLDER);
        Collection<? extends Object> actions = folderLookup.lookupAll(Object.class);
        Action[] actionArray = new Action[actions.size()];
        int index = 0;
        // Entries that are not actions become null, shown as separators
        for (Object action : actions) {
            if (action instanceof Action) {
                actionArray[index] = (Action)action;
            } else {
                actionArray[index] = null;
            }
            index++;
        }
        return actionArray;
    }
}
