/*
 * Listens to a selection toggle and writes its state into the legend attribute of the graph
 * styles, marking the data object modified only when the value actually changes.
 */
package net.pelmevia.wps.graphutil.ui.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.pelmevia.wps.graphutil.xmlclasses.GraphStyles;

import org.openide.loaders.DataObject;

public class LegendSaving implements PropertyChangeListener {

    private final GraphStyles styles;
    private final DataObject dataobject;

    public LegendSaving(GraphStyles styles, DataObject dataobject) {
        this.styles = styles;
        this.dataobject = dataobject;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // SwingSelectedKey is the property Swing actions fire for their selected state.
        if (evt.getPropertyName().equals("SwingSelectedKey")) {
            Boolean visible = (Boolean) evt.getNewValue();
            if (!visible.equals(styles.isLegend())) {
                styles.setLegend(visible);
                dataobject.setModified(true);
            }
        }
    }
}
