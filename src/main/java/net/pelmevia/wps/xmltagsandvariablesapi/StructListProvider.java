/*
 * Supplies struct definitions as DataObjects and lets listeners register for changes named by
 * PROP_STRUCT_CHANGED.
 */
package net.pelmevia.wps.xmltagsandvariablesapi;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.loaders.DataObject;

public interface StructListProvider {
    String PROP_STRUCT_CHANGED = "PropStructChanged";

    List<DataObject> getStructList();

    void addPropertyChangeListener(PropertyChangeListener pcl);
    
    void removePropertyChangeListener(PropertyChangeListener pcl);
}
