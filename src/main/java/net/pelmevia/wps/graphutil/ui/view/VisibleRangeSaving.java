/*
 * Records the visible window of a chart axis in the graph styles whenever the axis changes, and
 * marks the data object modified only when the stored window differs.
 */
package net.pelmevia.wps.graphutil.ui.view;

import java.math.BigDecimal;

import net.pelmevia.wps.graphutil.xmlclasses.GraphStyles;
import net.pelmevia.wps.graphutil.xmlclasses.ObjectFactory;
import net.pelmevia.wps.graphutil.xmlclasses.Visiblerange;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.openide.loaders.DataObject;

public class VisibleRangeSaving implements AxisChangeListener {

    private final GraphStyles styles;
    private final DataObject dataobject;

    public VisibleRangeSaving(GraphStyles styles, DataObject dataobject) {
        this.styles = styles;
        this.dataobject = dataobject;
    }

    @Override
    public void axisChanged(AxisChangeEvent evt) {
        // The axis must be a ValueAxis on an XYPlot; other types throw ClassCastException.
        ValueAxis axis = (ValueAxis) evt.getAxis();
        XYPlot plot = (XYPlot) axis.getPlot();
        Range dataRange = plot.getDataRange(axis);
        // With no data there is no range to store, so the event is ignored.
        if (dataRange != null) {
            Visiblerange visRange = styles.getVisiblerange();
            if (visRange == null) {
                ObjectFactory factory = new ObjectFactory();
                visRange = factory.createVisiblerange();
                styles.setVisiblerange(visRange);
            }
            // The stored window starts at the lowest data value and keeps the axis's current
            // width. With data from 100 to 500 and the axis showing 250 to 300, it stores 100 to
            // 150.
            double dblLowerLimit = dataRange.getLowerBound();
            Range visibleRange = new Range(dblLowerLimit, (dblLowerLimit
                    + axis.getRange().getLength()));
            // A newly created record holds 0.0 for both bounds, so it is compared against those.
            if (BigDecimal.valueOf(visibleRange.getLowerBound()).compareTo(BigDecimal.valueOf(visRange
                    .getMin())) != 0
                    || BigDecimal.valueOf(visibleRange.getUpperBound()).compareTo(BigDecimal.valueOf(
                            visRange.getMax())) != 0) {
                visRange.setMin(visibleRange.getLowerBound());
                visRange.setMax(visibleRange.getUpperBound());
                dataobject.setModified(true);
            }
        }
    }
}
