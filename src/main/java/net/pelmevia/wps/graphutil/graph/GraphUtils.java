/*
 * Static helpers that build a JFreeChart XY line chart and manage its channels, where each channel
 * is one dataset index holding a single XYSeries, its own renderer and a mapping to a range axis.
 * Channels whose unit labels match case-insensitively share one range axis. Axes are found by
 * label, emptied slots are set to null and reused, and the visible extra axes are rebalanced
 * between the two sides after each change. The trimming methods cut a series down to a visible x
 * window while sparing points newer than a maximum age, and they lock on the series object while
 * they work. Channel index, dataset index and renderer index are always the same number.
 */
package net.pelmevia.wps.graphutil.graph;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.pelmevia.wps.xmltrendapi.ChannelColor;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.Range;
import org.jfree.data.general.Series;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.openide.util.NbBundle;

public abstract class GraphUtils {

    public static final int HORIZONTAL_MARKER = 0;
    public static final int VERTICAL_MARKER = 1;

    public static JFreeChart createChart() {
        // The time axis label is read from the class's resource bundle under the key
        // "TimeAxisLabel", and the title is empty.
        return createChart("", NbBundle.getMessage(GraphUtils.class, "TimeAxisLabel"));
    }

    public static JFreeChart createChart(String strTitle, String strTimeAxisLabel) {
        // No dataset is passed in; channels are added later, each at its own dataset index,
        // through addChannelToChart.
        JFreeChart jfreechart = ChartFactory.createXYLineChart(
                strTitle, // Chart Title
                strTimeAxisLabel, // X-Axis Label
                null, // Y-Axis Label
                null, // Dataset
                PlotOrientation.VERTICAL,
                true, // Show Legend
                true, // Use ToolTips
                false); // Configure chart to generate URLs?

        // Set Settings
        XYPlot xyplot = jfreechart.getXYPlot();
        xyplot.setAxisOffset(new RectangleInsets(4D, 4D, 4D, 4D));
        xyplot.setNoDataMessage(NbBundle.getMessage(GraphUtils.class, "NoDataAvailable"));

        // Time Axis
        xyplot.getDomainAxis().setAutoRange(true);
        // Both axes and the gridlines start hidden. addChannelToChart shows them, and
        // removeChannelFromChart hides them again once the last dataset is gone.
        xyplot.getDomainAxis().setVisible(false);
        xyplot.setDomainGridlinesVisible(false);
        // Range Axis
        xyplot.getRangeAxis().setVisible(false);
        xyplot.setRangeGridlinesVisible(false);
        // Crosshair Settings
        xyplot.setDomainCrosshairVisible(false);
        xyplot.setDomainCrosshairLockedOnData(true);
        xyplot.setRangeCrosshairVisible(false);
        xyplot.setRangeCrosshairLockedOnData(false);

        // Sets the side of range axis 0, which rearrangeAxisLocation never moves. Every other axis
        // is balanced around it.
        xyplot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);

        return jfreechart;
    }

    public static int addChannelToChart(XYPlot xyplot, int channelIndex, String channelDescription, String channelUnit,
            double channelMinimum, double channelMaximum, Color color, boolean visible) {

        // The series is created without auto-sorting and with duplicate x values allowed. Points
        // therefore stay in the order they are added.
        XYSeries series = new XYSeries(channelDescription, false, true);
        // add another axis as needed (one for each individual value so far)
        setAxis(xyplot, channelIndex, channelUnit, channelMinimum, channelMaximum);
        // set different colour for each axis
        if (color == null) {
            // Colour choice: an explicit colour wins, then the first palette colour no renderer
            // uses yet, then the palette cycled by channelIndex - 1. For example, with 8 colours
            // and channelIndex 10 that gives index 1; channelIndex 0 gives -1, which throws and
            // falls back to index 0.
            color = getFreeColor(xyplot);
            if (color == null) {
                try {
                    color = ChannelColor.m_channelColors[(channelIndex - 1) % ChannelColor.m_channelColors.length];
                } catch (ArrayIndexOutOfBoundsException ex) { // Fallback of error
                    color = ChannelColor.m_channelColors[0];
                }
            }
        }

        // The renderer is set before setVisible is called, because setVisible reads the series
        // visibility from it. setAxis has already mapped the dataset to its axis.
        XYItemRenderer renderer = new StandardXYItemRenderer();
        renderer.setSeriesPaint(0, color);
        xyplot.setRenderer(channelIndex, renderer);

        XYDataset dataset = new XYSeriesCollection(series);
        xyplot.setDataset(channelIndex, dataset);

        // Visible
        setVisible(xyplot, channelIndex, visible);

        // Show
        xyplot.getDomainAxis().setVisible(true);
        xyplot.setDomainGridlinesVisible(true);
        xyplot.setRangeGridlinesVisible(true);

        // The index is returned unchanged.
        return channelIndex;
    }

    public static void removeChannelFromChart(XYPlot xyplot, int channelIndex) {

        // Remove the axis
        if (GraphUtils.shouldRemoveAxis(xyplot, channelIndex)) {
            // This runs while the channel's dataset is still set, since shouldRemoveAxis compares
            // the other datasets against it to skip the channel itself.
            ValueAxis axis = xyplot.getRangeAxisForDataset(channelIndex);
            removeAxis(xyplot, axis);
        }

        // Remove the dataset
        xyplot.setDataset(channelIndex, null);
        xyplot.setRenderer(channelIndex, null);

        // Hide the elements, if we are empty
        if (getNonNullDatasetCount(xyplot) == 0) {
            xyplot.getDomainAxis().setVisible(false);
            xyplot.setDomainGridlinesVisible(false);
            xyplot.setRangeGridlinesVisible(false);
            xyplot.setDomainCrosshairVisible(false);
            xyplot.getRangeAxis().setVisible(false);
            xyplot.setRangeCrosshairVisible(false);
        }
    }

    /**
     * Returns false as soon as any non-null dataset other than this channel's own object is mapped
     * to the same range axis. Otherwise it returns true, and that includes the case where no other
     * dataset exists.
     */
    public static boolean shouldRemoveAxis(XYPlot xyplot, int channelIndex) {

        // Get the axis
        ValueAxis axis = xyplot.getRangeAxisForDataset(channelIndex);

        // Search for channels using this axis or any other dataset
        for (int i = 0; i < xyplot.getDatasetCount(); i++) {
            // Is there a dataset of the current axis (without counting the deleted index)?
            XYDataset dataset = xyplot.getDataset(i);
            if (dataset != null) {
                if (axis.equals(xyplot.getRangeAxisForDataset(i))) {
                    // Datasets are compared by identity, so a slot that holds the very same
                    // dataset object does not count as another user of the axis.
                    if (xyplot.getDataset(channelIndex) != xyplot.getDataset(i)) {
                        // No
                        return false;
                    }
                }
            }
        }
        // There is no other channel using the axis, so it can be removed
        return true;
    }

    /**
     * The series is synced to the map's x keys. Existing points whose x is a key are kept with
     * their old y. Points whose x is missing from the map are removed. Keys not yet present are
     * appended in map iteration order. The caller's map is changed: the keys that matched are
     * removed from it.
     */
    public static void addDataToChart(XYPlot xyplot, Integer channelIndex, Map<Double, Double> values) {

        XYSeries series = (XYSeries) getDatasetSeries(xyplot.getDataset(channelIndex), 0);

        // Disable Update Notification
        series.setNotify(false);

        // Search Item in Series and update Item
        for (int seriesIndex = 0; seriesIndex < series.getItemCount(); seriesIndex++) {
            // Example: series x 1,2,3 and map keys {2,4}. Point 1 is removed, point 2 is kept and
            // key 2 is dropped from the map, point 3 is removed, and then 4 is appended, giving
            // 2,4.
            double xValue = series.getX(seriesIndex).doubleValue();
            if (values.containsKey(xValue)) {
                values.remove(xValue);
            } else {
                series.remove(seriesIndex);
                // the next item has moved to this index
                seriesIndex--;
            }
        }
        values.entrySet().stream().forEach(entry -> {
            series.add(entry.getKey(), entry.getValue());
        });

        // Enable Update Notification
        series.setNotify(true);
    }

    public static void clearData(XYPlot xyplot, Integer channelIndex) {

        // getDatasetSeries returns null for an empty slot or a dataset type it does not handle,
        // hence the check.
        XYSeries series = (XYSeries) getDatasetSeries(xyplot.getDataset(channelIndex), 0);
        if (series != null) {
            series.clear();
        }
    }

    /**
     * Reuses the range axis whose label equals the unit, ignoring case, and widens its range to
     * cover the new limits. If none matches, it creates a new NumberAxis with that label in a free
     * slot. Either way the dataset is then mapped to that axis index.
     */
    public static void setAxis(XYPlot xyplot, int intDataSetIndex, String strUnit, double dblMinimumLimit, double dblMaximumLimit) {

        Object axis = null;
        int intRangeAxisIndex = 0;
        boolean blnNullAxisFound = false;
        // A null unit is treated as the empty string, so such channels share an axis labelled "".
        strUnit = (strUnit != null) ? strUnit : "";

        // try to find axis
        for (int i = 0; i < xyplot.getRangeAxisCount(); i++) {
            try {
                // A null axis slot throws here and is recorded as reusable. If no label matches
                // afterwards, the last null slot seen is the one used.
                if (strUnit.equalsIgnoreCase(xyplot.getRangeAxis(i).getLabel())) {
                    axis = xyplot.getRangeAxis(i);
                    intRangeAxisIndex = i;
                    break;
                }
            } catch (NullPointerException ignore) {
                // Empty axis slot, can be reused
                intRangeAxisIndex = i;
                blnNullAxisFound = true;
            }
        }

        // if no axis been found, create a new one
        if (axis == null) {
            axis = new NumberAxis(strUnit);
            // Reuse an empty slot or append at the end
            if (xyplot.getRangeAxisCount() > 0 && !blnNullAxisFound) {
                // Appending at the end is used only when no null slot was found. With no axes at
                // all, index 0 is used.
                intRangeAxisIndex = xyplot.getRangeAxisCount();
            }
            xyplot.setRangeAxis(intRangeAxisIndex, (ValueAxis) axis);
            // The other axis may change sites now
            rearrangeAxisLocation(xyplot);
        } else {
            // increase axis range
            dblMinimumLimit = Math.min(((ValueAxis) axis).getLowerBound(), dblMinimumLimit);
            // Example: an existing "V" axis spans 0..10 and the new channel has -5..5, so the
            // shared axis becomes -5..10.
            dblMaximumLimit = Math.max(((ValueAxis) axis).getUpperBound(), dblMaximumLimit);
        }
        ((NumberAxis) axis).setAutoRangeIncludesZero(false);
        ((NumberAxis) axis).setNumberFormatOverride(new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)));

        // set range and location of axis
        ((ValueAxis) axis).setRange(new Range(dblMinimumLimit, dblMaximumLimit), true, true);
        // Ticks use at most one decimal with a dot and no grouping, so 1234.56 shows as "1234.6".
        // Setting the range also turns auto-range off, which keeps these bounds fixed.
        xyplot.mapDatasetToRangeAxis(intDataSetIndex, intRangeAxisIndex);
    }

    public static void removeAxis(XYPlot xyplot, ValueAxis axis) {

        // Never remove the first axis
        // Use a null axis to tidy up
        int index = xyplot.getRangeAxisIndex(axis);
        // getRangeAxisIndex gives -1 for an axis not on the plot, so that case, like index 0,
        // leaves the axes unchanged. Nulling the slot keeps the indices of the other axes, and
        // their dataset mappings, in place.
        if (index > 0) {
            xyplot.setRangeAxis(index, null);
        }

        rearrangeAxisLocation(xyplot);
    }

    public static void rearrangeAxisLocation(XYPlot xyplot) {

        // The first axis is not moved.
        // We try to balance the remaining axis so we have the
        // same number on the left and right side of the chart
        int intBottomOrLeftCount = 0;
        int intTopOrRightCount = 0;

        // Only visible, non-null axes from index 1 up are counted. Axes hidden by setVisible
        // therefore do not take part in the balancing.
        for (int i = 1; i < xyplot.getRangeAxisCount(); i++) {
            if (xyplot.getRangeAxis(i) != null && xyplot.getRangeAxis(i).isVisible()) { // Ignore empty Axis - They don't need any moving
                AxisLocation axisLocation = xyplot.getRangeAxisLocation(i);
                if (axisLocation.equals(AxisLocation.BOTTOM_OR_LEFT)) {
                    intBottomOrLeftCount++;
                } else if (axisLocation.equals(AxisLocation.TOP_OR_RIGHT)) {
                    intTopOrRightCount++;
                }
            }
        }

        // Calculate the new position
        AxisLocation newAxisLocation = null;
        int intAxisToChangeCount = 0;
        // The left side may hold at most one more axis than the right. Example: left 3 and right 0
        // gives 3 > 1, so 2 axes move to the right.
        if (intBottomOrLeftCount > intTopOrRightCount + 1) {
            newAxisLocation = AxisLocation.TOP_OR_RIGHT;
            intAxisToChangeCount = intBottomOrLeftCount - (intTopOrRightCount + 1);
        } else if (intBottomOrLeftCount < intTopOrRightCount) {
            newAxisLocation = AxisLocation.BOTTOM_OR_LEFT;
            // When the right side holds more, the full difference is moved. For example, right 2
            // and left 0 moves 2 axes to the left.
            intAxisToChangeCount = intTopOrRightCount - intBottomOrLeftCount;
        }

        // Change the axis location
        for (int i = xyplot.getRangeAxisCount() - 1; i > 0 && intAxisToChangeCount > 0; i--) {
            if (xyplot.getRangeAxis(i) != null && xyplot.getRangeAxis(i).isVisible()) { // Ignore empty Axis - They don't need any moving
                AxisLocation axisLocation = xyplot.getRangeAxisLocation(i);
                if (AxisLocation.getOpposite(axisLocation).equals(newAxisLocation)) {
                    xyplot.setRangeAxisLocation(i, newAxisLocation);
                    intAxisToChangeCount--;
                }
            }
        }
    }

    public static ValueAxis getRangeAxis(XYPlot xyplot, String strName) {

        // Returns the first axis whose label matches the name, ignoring case. Null slots are
        // skipped through the caught exception, and the result is null when nothing matches.
        strName = (strName != null) ? strName : "";

        for (int i = 0; i < xyplot.getRangeAxisCount(); i++) {
            try {
                if (strName.equalsIgnoreCase(xyplot.getRangeAxis(i).getLabel())) {
                    return xyplot.getRangeAxis(i);
                }
            } catch (NullPointerException ignore) {
            }
        }
        return null;
    }

    public static void toggleShapes(XYPlot xyplot, boolean visible) {

        for (int i = 0; i < xyplot.getDatasetCount(); i++) {
            XYDataset dataset = xyplot.getDataset(i);
            if (dataset != null) {
                // This assumes every non-null dataset has a renderer.
                Color rendererColor = (Color) xyplot.getRenderer(i).getSeriesPaint(0);
                XYItemRenderer renderer;

                if (visible) {
                    renderer = new XYLineAndShapeRenderer();
                } else {
                    renderer = new StandardXYItemRenderer();
                }
                // Only the series-0 paint and visibility are carried over to the new renderer.
                renderer.setSeriesPaint(0, rendererColor);
                renderer.setSeriesVisible(0, xyplot.getRenderer(i).isSeriesVisible(0));
                xyplot.setRenderer(i, renderer);
            }
        }
    }

    public static void setVisible(XYPlot xyplot, int intDataSetIndex, boolean blnVisible) {

        // Requires a renderer at this index, so this must come after setRenderer.
        XYItemRenderer renderer = xyplot.getRenderer(intDataSetIndex);
        renderer.setSeriesVisible(0, blnVisible);

        ValueAxis axis = xyplot.getRangeAxisForDataset(intDataSetIndex);
        if (!blnVisible) {
            boolean blnShouldHide = true;
            for (int i = 0; i < xyplot.getDatasetCount(); i++) {
                // Is there another visible dataset on the current axis?
                XYDataset dataset = xyplot.getDataset(i);
                // An axis is hidden only when no other non-null dataset on it is still visible. A
                // shared axis therefore stays shown while any of its channels is shown.
                if (dataset != null && xyplot.getDataset(intDataSetIndex) != xyplot.getDataset(i)) {
                    if (axis.equals(xyplot.getRangeAxisForDataset(i))) {
                        if (isVisible(xyplot, i)) {
                            // Yes
                            blnShouldHide = false;
                            break;
                        }
                    }
                }
            }
            axis.setVisible(!blnShouldHide);
        } else {
            axis.setVisible(true);
        }

        // Hidden axes drop out of the balancing, so the sides are recomputed after every
        // visibility change.
        rearrangeAxisLocation(xyplot);
    }

    public static void setColor(XYPlot xyplot, int intDataSetIndex, Color color) {

        XYItemRenderer renderer = xyplot.getRenderer(intDataSetIndex);
        renderer.setSeriesPaint(0, color);
    }

    public static void setMinimum(XYPlot xyplot, int intDataSetIndex, double dblMinimumLimit) {
        // The bound is set on the range axis the dataset maps to, so this also changes every other
        // channel that shares that axis. The same holds for setMaximum and setRange.
        xyplot.getRangeAxisForDataset(intDataSetIndex).setLowerBound(dblMinimumLimit);
    }

    public static void setMaximum(XYPlot xyplot, int intDataSetIndex, double dblMaximumLimit) {
        xyplot.getRangeAxisForDataset(intDataSetIndex).setUpperBound(dblMaximumLimit);
    }

    public static void setRange(XYPlot xyplot, int intDataSetIndex, double dblMinimumLimit, double dblMaximumLimit) {
        ValueAxis axis = xyplot.getRangeAxisForDataset(intDataSetIndex);
        axis.setRange(new Range(dblMinimumLimit, dblMaximumLimit), true, true);
    }

    public static double getMinimum(XYPlot xyplot, int intDataSetIndex) {

        ValueAxis axis = xyplot.getRangeAxisForDataset(intDataSetIndex);
        return axis.getLowerBound();
    }

    public static double getMaximum(XYPlot xyplot, int intDataSetIndex) {

        ValueAxis axis = xyplot.getRangeAxisForDataset(intDataSetIndex);
        return axis.getUpperBound();
    }

    public static String getUnit(XYPlot xyplot, int intDataSetIndex) {
        ValueAxis axis = xyplot.getRangeAxisForDataset(intDataSetIndex);
        // The unit is the label of the mapped axis, which is the same string setAxis matches on.
        return axis.getLabel();
    }

    public static boolean isVisible(XYPlot xyplot, int intDataSetIndex) {

        XYItemRenderer renderer = xyplot.getRenderer(intDataSetIndex);
        return renderer.isSeriesVisible(0);
    }

    public static String getDescription(XYPlot xyplot, int intDataSetIndex) {

        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        Series series = getDatasetSeries(dataset, 0);
        // The description is the key of series 0, which is the name given in addChannelToChart.
        return series.getKey().toString();
    }

    public static Color getColor(XYPlot xyplot, int intDataSetIndex) {

        XYItemRenderer renderer = xyplot.getRenderer(intDataSetIndex);
        return (Color) renderer.getSeriesPaint(0);
    }

    /**
     * Returns the first palette colour that is not the series-0 paint of any renderer, or null
     * once all of them are in use.
     */
    private static Color getFreeColor(XYPlot xyplot) {

        for (Color color : ChannelColor.m_channelColors) {
            boolean found = false;
            for (int i = 0; i < xyplot.getDatasetCount(); i++) {
                XYItemRenderer renderer = xyplot.getRenderer(i);
                if (renderer != null && color.equals(renderer.getSeriesPaint(0))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return color;
            }
        }
        return null;
    }

    public static Series getDatasetSeries(XYDataset dataset, int intSeriesIndex) {

        if (dataset instanceof XYSeriesCollection) {
            return ((XYSeriesCollection) dataset).getSeries(intSeriesIndex);
        } else if (dataset instanceof TimeSeriesCollection) {
            // Only these two collection types are handled. Any other dataset, or null, gives null.
            return ((TimeSeriesCollection) dataset).getSeries(intSeriesIndex);
        }
        return null;
    }

    public static int getSeriesItemIndex(Series series, double xValue) {

        if (series instanceof XYSeries) {
            return ((XYSeries) series).indexOf(xValue);
        } else if (series instanceof TimeSeries) {
            // For a TimeSeries, x is read as epoch milliseconds and looked up as a Millisecond
            // period.
            return ((TimeSeries) series).getIndex(new Millisecond(new Date((long) xValue)));
        }
        return -1;
    }

    /**
     * Items are removed from the front while the distance in x from the oldest to the newest item
     * is greater than maximumItemAge. Example: x 0,5,10,20 with age 12 removes 0 and 5, since
     * 20-10 = 10 stops the loop.
     */
    public static void removeAgedItems(XYPlot xyplot, int intDataSetIndex, double maximumItemAge) {

        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        final XYSeries series = (XYSeries) getDatasetSeries(dataset, 0);

        // Remove the items till the time difference is small enough
        synchronized (series) {
            int count = series.getItemCount();
            if (count > 1) {
                XYDataItem latest = series.getDataItem(count - 1);
                while (latest.getX().doubleValue() - series.getDataItem(0).getX().doubleValue() > maximumItemAge) {
                    series.remove(0);
                }
            }
        }
    }

    public static void removeLowerItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleLowerBound) {
        removeLowerItems(xyplot, intDataSetIndex, dblVisibleLowerBound, 0D);
    }

    public static void removeLowerItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleLowerBound, double maximumItemAge) {

        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        final XYSeries series = (XYSeries) getDatasetSeries(dataset, 0);
        removeLowerItems(series, dblVisibleLowerBound, maximumItemAge);
    }

    public static void removeLowerItems(XYSeries series, double dblVisibleLowerBound, double maximumItemAge) {
        removeLowerItems(series, dblVisibleLowerBound, maximumItemAge, true);
    }

    /**
     * Deletes items below the visible lower bound, but keeps the one item just before the first
     * visible item so the line still enters the view. Only items at or before the last aged index
     * are candidates. With blnKeepFirst set, item 0 is kept and its y is set to null, which breaks
     * the line between it and the rest.
     */
    public static void removeLowerItems(final XYSeries series, double dblVisibleLowerBound, double maximumItemAge, boolean blnKeepFirst) {

        // Lock this series
        synchronized (series) {
            int count = series.getItemCount();
            if (count > 1) {
                int intFirst = 0;
                int intLastToDelete = 0;
                int intFirstToDelete = 0;

                // DON'T REMOVE ITEMS THAT ARE NOT FAR ENOUGH AWAY IN AGE
                int intLastAged = findLastAgedItem(series, maximumItemAge);
                if (intLastAged < 0) {
                    return;
                }

                // FIND FIRST VISIBLE ELEMENT
                int index = intFirst;
                if (blnKeepFirst) {
                    index++;
                }
                // The scan stops at the first x greater than the bound. The upper limit
                // intLastAged + 1 is at most count - 1, so it stays in range. If no x passes,
                // index ends at intLastAged + 2.
                for (; index <= intLastAged + 1; index++) {
                    if (dblVisibleLowerBound < series.getDataItem(index).getX().doubleValue()) {
                        break;
                    }
                }
                int intFirstVisible = index;

                // DELETE OLD VALUES
                intLastToDelete = intFirstVisible - 2;
                intFirstToDelete = intFirst;
                if (blnKeepFirst) {
                    intFirstToDelete++;
                }

                if (intFirstToDelete <= intLastToDelete) {
                    XYDataItem breakLine = series.getDataItem(intFirst);
                    breakLine.setY(null);
                    try {
                        series.delete(intFirstToDelete, intLastToDelete);
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            }
        }
    }

    public static void removeUpperItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleUpperBound) {
        removeUpperItems(xyplot, intDataSetIndex, dblVisibleUpperBound, 0D);
    }

    public static void removeUpperItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleUpperBound, double maximumItemAge) {

        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        final XYSeries series = (XYSeries) getDatasetSeries(dataset, 0);
        removeUpperItems(series, dblVisibleUpperBound, maximumItemAge);
    }

    public static void removeUpperItems(XYSeries series, double dblVisibleUpperBound, double maximumItemAge) {
        removeUpperItems(series, dblVisibleUpperBound, maximumItemAge, true);
    }

    /**
     * Mirror of removeLowerItems for the upper bound. It keeps the one item just after the last
     * visible item and deletes up to the last aged index. With blnKeepLast set, that aged item is
     * kept with a null y to break the line. The newest item is never a candidate.
     */
    public static void removeUpperItems(final XYSeries series, double dblVisibleUpperBound, double maximumItemAge, boolean blnKeepLast) {

        // Lock this series
        synchronized (series) {
            int count = series.getItemCount();
            if (count > 1) {
                int intLastAged = 0;
                int intFirstToDelete = 0;
                int intLastToDelete = 0;

                // DON'T REMOVE ITEMS THAT ARE NOT FAR ENOUGH AWAY IN AGE
                intLastAged = findLastAgedItem(series, maximumItemAge);
                if (intLastAged < 0) {
                    return;
                }

                // FIND LAST VISIBLE ELEMENT
                int index = intLastAged;
                // The scan goes backwards from the last aged index to the first x below the bound,
                // and ends at -1 if there is none.
                for (; index >= 0; index--) {
                    if (dblVisibleUpperBound > series.getDataItem(index).getX().doubleValue()) {
                        break;
                    }
                }
                int intLastVisible = index;

                // DELETE OLD VALUES
                intFirstToDelete = intLastVisible + 2;
                intLastToDelete = intLastAged;
                if (blnKeepLast) {
                    intLastToDelete--;
                }

                if (intFirstToDelete <= intLastToDelete) {
                    XYDataItem breakLine = series.getDataItem(intLastAged);
                    breakLine.setY(null);
                    try {
                        series.delete(intFirstToDelete, intLastToDelete);
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            }
        }
    }

    /**
     * Returns the highest index, below the newest item, whose x lies more than maximumItemAge
     * before the newest x. It returns -1 when there are fewer than two items or no such item
     * exists. Example: x 0,5,10,20 with age 12 returns 1. With age 0 it returns count - 2 whenever
     * that x is smaller than the newest.
     */
    private static int findLastAgedItem(XYSeries series, double maximumItemAge) {
        int count = series.getItemCount();
        int intLastAged = 0;
        if (count > 1) {
            int intLast = count - 1;
            int index = intLast;
            index--;
            XYDataItem latest = series.getDataItem(intLast);
            for (; index >= 0; index--) {
                if (latest.getX().doubleValue() - series.getDataItem(index).getX().doubleValue() > maximumItemAge) {
                    break;
                }
            }
            if (index < 0) {
                return -1;
            }
            intLastAged = index;
            return intLastAged;
        }
        return -1;
    }

    public static void removeOutOfRangeItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleLowerBound, double dblVisibleUpperBound) {
        removeOutOfRangeItems(xyplot, intDataSetIndex, dblVisibleLowerBound, dblVisibleUpperBound, 0D);
    }

    public static void removeOutOfRangeItems(XYPlot xyplot, int intDataSetIndex, double dblVisibleLowerBound, double dblVisibleUpperBound, double maximumItemAge) {

        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        final XYSeries series = (XYSeries) getDatasetSeries(dataset, 0);

        // The upper side is trimmed first, then the lower side. Each call recomputes its indices
        // on the series as it now stands, and both keep their edge item.
        if (series != null) {
            removeUpperItems(series, dblVisibleUpperBound, maximumItemAge);
            removeLowerItems(series, dblVisibleLowerBound, maximumItemAge);
        }
    }

    public static int getIndexOfDataset(XYPlot xyplot, XYDataset dataset) {
        for (int i = 0; i < xyplot.getDatasetCount(); i++) {
            // Datasets are compared by identity, and the result is -1 when the dataset is not on
            // the plot.
            if (xyplot.getDataset(i) == dataset) {
                return i;
            }
        }
        return -1;
    }

    public static int getNonNullDatasetCount(XYPlot xyplot) {
        int count = 0;
        for (int i = 0; i < xyplot.getDatasetCount(); i++) {
            if (xyplot.getDataset(i) != null) {
                count++;
            }
        }
        return count;
    }

    public static void setUnit(XYPlot xyplot, int intDataSetIndex, String label) {
        // Renaming the label changes which later channels setAxis will attach to this axis.
        xyplot.getRangeAxisForDataset(intDataSetIndex).setLabel(label);
    }

    public static void setDescription(XYPlot xyplot, int intDataSetIndex, String description) {
        XYDataset dataset = xyplot.getDataset(intDataSetIndex);
        Series series = getDatasetSeries(dataset, 0);
        series.setKey(description);
        series.setDescription(description);
        // Both the key and the description are set, then a change is fired so listeners see the
        // new name.
        series.fireSeriesChanged();
    }
}
