/*
 * Draws an oscilloscope-style chart with JFreeChart, where each channel is drawn over a fixed grid
 * of divisions. Domain axis 0 (0..20) and range axis 0 (-11..11) carry no data; they form the
 * visible grid. Each channel's data is plotted against the hidden domain axis 1 and against its
 * own range axis. A channel's dataset, renderer and range axis all share one index, the channel
 * id. The window shown on domain axis 1 always ends at lastHorizontalPosition minus
 * horizontalOffset and spans horizontalScaling; it is recomputed when scaling or offset is set, by
 * fitAuto, and by a data-change listener when the position has moved. Two dashed domain crosshairs
 * are exposed for the caller to place.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 *
 * ScopeChartPanel class.
 *
 */
public final class ScopeChartPanel extends JPanel {

    /**
     * construction parameters.
     */
    public static final int MAXIMUM_X_POINTS = 20000;

    /**
     * Width of grid axis 0 in divisions, and also the divisor that turns an offset given in
     * divisions into channel-axis units in setHorizontalOffset.
     */
    public static final int MAXIMUM_X_DIVISION = 20;

    /**
     * Range axis 0 spans half of this value on each side of zero, -11 to 11. The same value is
     * used as the minor tick count of every range axis.
     */
    public static final int MAXIMUM_Y_DIVISION = 22;

    /**
     * preselected initial chart properties.
     */
    private final ChartPanel chartPanel;

    private final JFreeChart jFreeChart;

    /**
     * Both cursors start at NaN, so they mark no position until the caller sets a value through
     * the getters.
     */
    private Crosshair xCrosshairCursorA;

    private Crosshair xCrosshairCursorB;

    /**
     * Held in channel-axis units, not divisions; setHorizontalOffset does the conversion.
     */
    private double horizontalOffset;

    /**
     * Width of the visible window on domain axis 1. While it is zero or less, fitAuto falls back
     * to a window of MAXIMUM_X_POINTS.
     */
    private double horizontalScaling;

    /**
     * Right edge of the window before the offset is applied. It is only stored here and takes
     * effect at the next data change or axis reset.
     */
    private double lastHorizontalPosition;

    /**
     * Position last applied by the data listener, so the axis range is reset only when the
     * position has moved, not on every data change.
     */
    private double lastUpdateHorizontalPosition;

    /**
     * Data-change listener registered by addChannel for each channel collection, so that
     * removeChannel can unregister it.
     */
    private final Map<XYSeriesCollection, DatasetChangeListener> channelListeners = new IdentityHashMap<>();

    /**
     * Constructor.
     */
    public ScopeChartPanel() {
        super(new BorderLayout());
        final XYSeriesCollection refDataset = new XYSeriesCollection();
        this.jFreeChart = ChartFactory.createXYLineChart(
                null,  // Use a none chart title
                null,  // Use a none x-axis label
                null,  // Use a none y-axis label
                refDataset,
                PlotOrientation.VERTICAL,
                false,    // No legend
                false,    // Not show tool tips
                false     // Not generate URLs
        );
        // initChartPanel also assigns both crosshair fields and creates domain axis 1, which
        // fitAuto below relies on.
        this.chartPanel = this.initChartPanel(this.jFreeChart);
        this.add(this.chartPanel, BorderLayout.CENTER);
        // Scaling is still 0 here, so fitAuto takes its fallback branch; with position 0 the
        // channel window becomes [-20000, 0].
        this.fitAuto();
    }

    /**
     * initChartPanel: chart panel initialization.
     *
     * @param chart
     * @return generated chart panel
     */
    private ChartPanel initChartPanel(JFreeChart chart) {

        final XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setForegroundAlpha(0.9f);
        plot.setRangeGridlinePaint(Color.GRAY);
        plot.setRangeGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.GRAY);
        plot.setDomainGridlinesVisible(true);

        // configures crosshair cursors
        final CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        // One dash length, so dashes and gaps are both 7 units long.
        final float dash[] = {7.0f};
        final BasicStroke dashStroke = new BasicStroke(3.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
        this.xCrosshairCursorA = new Crosshair(Double.NaN, Color.RED, dashStroke);
        this.xCrosshairCursorA.setLabelVisible(false);
        crosshairOverlay.addDomainCrosshair(xCrosshairCursorA);
        this.xCrosshairCursorB = new Crosshair(Double.NaN, Color.BLUE, dashStroke);
        this.xCrosshairCursorB.setLabelVisible(false);
        crosshairOverlay.addDomainCrosshair(xCrosshairCursorB);

        // configures domain axis for time axis
        final NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setVisible(true);
        // The grid axis has no data mapped to it, so this range stays fixed unless fitAuto or a
        // zoom changes it.
        xAxis.setRange(new Range(0, ScopeChartPanel.MAXIMUM_X_DIVISION));
        // Offers tick sizes of 1 to 20 whole divisions, so the gridlines always fall on division
        // boundaries.
        xAxis.setStandardTickUnits(createTickUnits(1.0));
        xAxis.setTickLabelsVisible(false);

        // configures domain axis for channel index (just like a ruler)
        final ValueAxis xAxisChannels = new NumberAxis("Horizontal Channels");
        xAxisChannels.setVisible(false);
        // Passing false skips a change notification during setup. Channel datasets are mapped to
        // this index in addChannel.
        plot.setDomainAxis(1, xAxisChannels, false);

        // range axis without tick labels
        final NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        yAxis.setRange(new Range(-ScopeChartPanel.MAXIMUM_Y_DIVISION / 2.0f, ScopeChartPanel.MAXIMUM_Y_DIVISION / 2.0f));
        yAxis.setTickLabelsVisible(false);
        // With auto tick selection off, the axis keeps its current tick unit instead of choosing
        // one from the range.
        yAxis.setAutoTickUnitSelection(false);
        yAxis.setMinorTickCount(ScopeChartPanel.MAXIMUM_Y_DIVISION);

        // restoreAutoBounds is replaced with an empty method, so the panel's own reset-zoom
        // gesture cannot auto-range the axes away from the fixed grid and channel window.
        final ChartPanel cPanel = new ChartPanel(chart) {

                // RESETS ZOOM listener
                @Override
                public void restoreAutoBounds() {
                    // just ignores
                }

        };
        cPanel.addOverlay(crosshairOverlay);
        // A null popup menu removes the right-click chart menu.
        cPanel.setPopupMenu(null);

        return cPanel;

    }

    /**
     * setLastHorizontalPosition.
     * @param position
     */
    public void setLastHorizontalPosition(double position) {
        this.lastHorizontalPosition = position;
    }

    /**
     * getChartPanel.
     * @return chartPanel
     */
    public ChartPanel getChartPanel() {
        return this.chartPanel;
    }

    /**
     * getCrosshairCursorA
     * @return Crosshair
     */
    public Crosshair getCrosshairCursorA() {
        return this.xCrosshairCursorA;
    }

    /**
     * getCrosshairCursorB
     * @return Crosshair
     */
    public Crosshair getCrosshairCursorB() {
        return this.xCrosshairCursorB;
    }

    /**
     * addChannel.
     * @param channel
     */
    public void addChannel(Channel channel) {

        // The channel id becomes the dataset, renderer and range-axis index, so two channels with
        // the same id replace each other. The series created below keeps points in insertion order
        // and does not allow a repeated x value; adding one makes JFreeChart throw a
        // SeriesException.
        final int index = channel.getChannelId();

        // dataset map (JFreeChart's unique ID)
        // all datasets are mapped to the channel domain axis (index 1)
        this.jFreeChart.getXYPlot().mapDatasetToDomainAxis(index, 1);

        // creates series in collection
        channel.getChannelSeriesCollection().addSeries(new XYSeries(channel.getChannelVariableName(), false, false));
        // Draws lines without point shapes. Colour and stroke are set for series 0 of this
        // renderer.
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setSeriesPaint(0, channel.getChannelColor());
        renderer.setSeriesStroke(0, new BasicStroke(0.5f));
        this.jFreeChart.getXYPlot().setRenderer(index, renderer);

        // sets new y-axis
        final ValueAxis axis = new NumberAxis(channel.getChannelVariableName());
        this.jFreeChart.getXYPlot().setRangeAxis(index, axis, false);

        // A listener is added on every call, so adding the same channel twice leaves two listeners
        // on its collection.
        final XYSeriesCollection series = channel.getChannelSeriesCollection();
        // Fires on every change to the channel's data and moves the window only when the position
        // has changed since the last move. Example: position 1000, scaling 200 and offset 50 give
        // the range [750, 950].
        final DatasetChangeListener listener = (DatasetChangeEvent dce) -> {
            // just triggers when data is changed
            // changes horizontal range when necessary
            if (this.lastUpdateHorizontalPosition != this.lastHorizontalPosition) {
                this.jFreeChart.getXYPlot().getDomainAxis(1).setRange(new Range(
                        this.lastHorizontalPosition - this.horizontalScaling - this.horizontalOffset,
                        this.lastHorizontalPosition - this.horizontalOffset),
                        true, true);
                // Recording the position makes later changes at the same position skip the range
                // reset.
                this.lastUpdateHorizontalPosition = this.lastHorizontalPosition;
            }
        };
        series.addChangeListener(listener);
        this.channelListeners.put(series, listener);
        // The listener is registered before the dataset is attached.
        this.jFreeChart.getXYPlot().setDataset(index, series);

        // maps dataset to its own range axis
        this.jFreeChart.getXYPlot().mapDatasetToRangeAxis(index, index);

        // configures axis properties
        final NumberAxis yAxis = ((NumberAxis) this.jFreeChart.getXYPlot().getRangeAxis(index));
        // Formats the tick labels of this axis with at least the channel's number of decimal
        // digits, for when the axis is made visible.
        final NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMinimumFractionDigits(channel.getChannelDecimalsDigits());
        yAxis.setNumberFormatOverride(formatter);
        yAxis.setVisible(false);
        // sets manual scale
        final double minimumChannel = ((NumberAxis) this.jFreeChart.getXYPlot().getRangeAxis(index)).getRange().getLowerBound();
        final double maximumChannel = ((NumberAxis) this.jFreeChart.getXYPlot().getRangeAxis(index)).getRange().getUpperBound();
        ((NumberAxis) this.jFreeChart.getXYPlot().getRangeAxis(index)).setRange(
                new Range(minimumChannel, maximumChannel),
                true, true); // turns off auto range and notifies immediately
        // minor tick count
        yAxis.setMinorTickCount(ScopeChartPanel.MAXIMUM_Y_DIVISION);

    }

    /**
     * removeChannel.
     *
     * @param channel
     */
    public void removeChannel(Channel channel) {
        // The range axis is hidden but left at its index, so the bound getters still work for a
        // removed channel.
        final int index = channel.getChannelId();
        // hides channel axis
        channel.setChannelAxisVisible(false);
        this.setChannelAxisVisible(channel);
        // removes dataset and renderer (no another channel is dependent of this dataset)
        this.jFreeChart.getXYPlot().setDataset(index, null);
        this.jFreeChart.getXYPlot().setRenderer(index, null);
        final DatasetChangeListener listener = this.channelListeners.remove(channel.getChannelSeriesCollection());
        if (listener != null) {
            channel.getChannelSeriesCollection().removeChangeListener(listener);
        }

    }

    /**
     * getChannelUpperBound.
     *
     * @param channel
     * @return UpperBound
     */
    public double getChannelUpperBound(Channel channel) {
        // Returns the axis's current upper bound, whether it was set manually or by auto-range.
        return this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).getUpperBound();
    }

    /**
     * getChannelLowerBound.
     *
     * @param channel
     * @return LowerBound
     */
    public double getChannelLowerBound(Channel channel) {
        return this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).getLowerBound();
    }

    /**
     * setChannelAutoScaling.
     *
     * @param channel
     */
    public void setChannelAutoScaling(Channel channel) {
        // After this the axis follows the data; setChannelRangeAxis turns auto-range off again.
        this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).setAutoRange(true);
    }

    /**
     * setChannelRangeAxis.
     *
     * @param channel
     */
    public void setChannelRangeAxis(Channel channel) {
        // update y-axis range (scaling and full scale scaling factor)
        final Range range = new Range(channel.getChannelMinimum(), channel.getChannelMaximum());
        // 0-length range exception if minimum and maximum are equal
        if (range.getLength() > 0) {
            // Range construction above throws IllegalArgumentException when the minimum exceeds
            // the maximum, so only minimum < maximum reaches this call. Example: minimum -5 and
            // maximum 5 give a fixed span of 10 across the 22 vertical divisions.
            this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).setRange(
                    new Range(channel.getChannelMinimum(), channel.getChannelMaximum()),
                    true, true);
            ((NumberAxis) this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId())).setMinorTickCount(ScopeChartPanel.MAXIMUM_Y_DIVISION);
        }
    }

    /**
     * setChannelVisible.
     *
     * @param channel
     */
    public void setChannelVisible(Channel channel) {
        // Hides the channel's series 0. Its axis is shown only when both the channel and its axis
        // are marked visible.
        this.jFreeChart.getXYPlot().getRenderer(channel.getChannelId()).setSeriesVisible(0, channel.isChannelVisible());
        this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).setVisible(channel.isChannelAxisVisible() && channel.isChannelVisible());
    }

    /**
     * setChannelColor.
     *
     * @param channel
     */
    public void setChannelColor(Channel channel) {
        this.jFreeChart.getXYPlot().getRenderer(channel.getChannelId()).setSeriesPaint(0, channel.getChannelColor());
    }

    /**
     * setChannelAxisVisible.
     *
     * @param channel
     */
    public void setChannelAxisVisible(Channel channel) {
        // Applies the same rule as setChannelVisible: the axis is visible only when both channel
        // flags are true.
        this.jFreeChart.getXYPlot().getRangeAxis(channel.getChannelId()).setVisible(channel.isChannelAxisVisible() && channel.isChannelVisible());
    }

    /**
     * setHorizontalScaling
     * @param value
     */
    public void setHorizontalScaling(double value) {
        // Example: position 1000, offset 0 and value 500 give the window [500, 1000].
        this.horizontalScaling = value;
        // changes horizontal range when necessary
        this.jFreeChart.getXYPlot().getDomainAxis(1).setRange(new Range(
                this.lastHorizontalPosition - this.horizontalScaling - this.horizontalOffset,
                this.lastHorizontalPosition - this.horizontalOffset),
                true, true);
    }

    /**
     * setHorizontalOffset.
     * @param value
     */
    public void setHorizontalOffset(double value) {
        // Converts divisions into channel units using the current scaling. Example: value 5 with
        // scaling 200 gives an offset of 5 × 200 / 20 = 50. A later change of scaling leaves this
        // stored offset unchanged.
        this.horizontalOffset = (value * (this.horizontalScaling / ScopeChartPanel.MAXIMUM_X_DIVISION));
        // changes horizontal range when necessary
        this.jFreeChart.getXYPlot().getDomainAxis(1).setRange(new Range(
                this.lastHorizontalPosition - this.horizontalScaling - this.horizontalOffset,
                this.lastHorizontalPosition - this.horizontalOffset),
                true, true);
    }

    /**
     * zoomInRange.
     */
    public void zoomInRange() {
        // Zooms the range axes around the centre of the data area as last rendered, so the chart
        // must have been painted at least once.
        final ChartRenderingInfo info = this.chartPanel.getChartRenderingInfo();
        final Rectangle2D rect = info.getPlotInfo().getDataArea();
        this.chartPanel.zoomInRange(rect.getCenterX(), rect.getCenterY());
    }

    /**
     * zoomOutRange.
     */
    public void zoomOutRange() {
        // Mirrors zoomInRange and uses the same last-rendered data area.
        final ChartRenderingInfo info = this.chartPanel.getChartRenderingInfo();
        final Rectangle2D rect = info.getPlotInfo().getDataArea();
        this.chartPanel.zoomOutRange(rect.getCenterX(), rect.getCenterY());
    }

    /**
     * fitRange.
     */
    public void fitRange() {
        // Resets only the grid axis 0 to -11..11; channel range axes keep their scales.
        this.jFreeChart.getXYPlot().getRangeAxis(0).setRange(new Range(-ScopeChartPanel.MAXIMUM_Y_DIVISION / 2.0f, ScopeChartPanel.MAXIMUM_Y_DIVISION / 2.0f));
    }

    /**
     * fitAuto.
     */
    public void fitAuto() {

        // resets domain zoom
        this.jFreeChart.getXYPlot().getDomainAxis(0).setRange(new Range(0, ScopeChartPanel.MAXIMUM_X_DIVISION));
        // resets channel domain axis
        if (this.horizontalScaling > 0) {
            // Uses the same window formula as setHorizontalScaling.
            this.jFreeChart.getXYPlot().getDomainAxis(1).setRange(new Range(
                    this.lastHorizontalPosition - this.horizontalScaling - this.horizontalOffset,
                    this.lastHorizontalPosition - this.horizontalOffset),
                    true, true);
        } else {
            // Example: position 30000 gives the window [10000, 30000].
            this.jFreeChart.getXYPlot().getDomainAxis(1).setRange(new Range(
                    this.lastHorizontalPosition - ScopeChartPanel.MAXIMUM_X_POINTS,
                    this.lastHorizontalPosition),
                    true, true);
        }

        // updates vertical axis
        this.fitRange();

    }

    /**
     * createTickUnits
     *
     * @param decimal
     * @return TickUnits
     */
    private TickUnits createTickUnits(double decimal) {
        // Builds tick units of 1 to 20 times the given step. The constructor passes 1.0, which
        // gives whole divisions.
        final TickUnits standardUnits = new TickUnits();
        standardUnits.add(new NumberTickUnit(1 * decimal));
        standardUnits.add(new NumberTickUnit(2 * decimal));
        standardUnits.add(new NumberTickUnit(3 * decimal));
        standardUnits.add(new NumberTickUnit(4 * decimal));
        standardUnits.add(new NumberTickUnit(5 * decimal));
        standardUnits.add(new NumberTickUnit(6 * decimal));
        standardUnits.add(new NumberTickUnit(7 * decimal));
        standardUnits.add(new NumberTickUnit(8 * decimal));
        standardUnits.add(new NumberTickUnit(9 * decimal));
        standardUnits.add(new NumberTickUnit(10 * decimal));
        standardUnits.add(new NumberTickUnit(11 * decimal));
        standardUnits.add(new NumberTickUnit(12 * decimal));
        standardUnits.add(new NumberTickUnit(13 * decimal));
        standardUnits.add(new NumberTickUnit(14 * decimal));
        standardUnits.add(new NumberTickUnit(15 * decimal));
        standardUnits.add(new NumberTickUnit(16 * decimal));
        standardUnits.add(new NumberTickUnit(17 * decimal));
        standardUnits.add(new NumberTickUnit(18 * decimal));
        standardUnits.add(new NumberTickUnit(19 * decimal));
        standardUnits.add(new NumberTickUnit(20 * decimal));

        return standardUnits;
    }

}
