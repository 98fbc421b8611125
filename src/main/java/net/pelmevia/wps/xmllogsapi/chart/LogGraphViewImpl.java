/*
 * Chart of one recorded variable of the history panel, built with the graph utilities: one line
 * per channel on a range axis labelled with the unit, a time axis in milliseconds, and a chart
 * controller for zoom, pan and the popup menu. Raw limits are scaled by the decimal places, as the
 * plotted values are.
 */
package net.pelmevia.wps.xmllogsapi.chart;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.graphutil.graph.ChartController;
import net.pelmevia.wps.graphutil.graph.GraphUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;

public class LogGraphViewImpl implements LogGraphView {

    private final String unit;
    private final double minimum;
    private final double maximum;
    private final JFreeChart chart;
    private final List<Integer> channels = new ArrayList<>();
    private ChartPanel chartPanel;
    private ChartController chartController;

    public LogGraphViewImpl(String unit, int decimals, long min, long max) {
        this.unit = unit;
        this.minimum = min / Math.pow(10, decimals);
        this.maximum = max / Math.pow(10, decimals);
        this.chart = GraphUtils.createChart();
    }

    private XYPlot getPlot() {
        return chart.getXYPlot();
    }

    @Override
    public void setTitle(String title) {
        chart.setTitle(title);
    }

    @Override
    public void addChannel(int channel, boolean visible) {
        boolean hasRange = minimum < maximum;
        GraphUtils.addChannelToChart(getPlot(), channel, unit, unit,
                hasRange ? minimum : 0, hasRange ? maximum : 1, null, visible);
        // Without limits the axis follows the values.
        GraphUtils.getRangeAxis(getPlot(), unit == null ? "" : unit).setAutoRange(!hasRange);
        channels.add(channel);
    }

    @Override
    public void setXAxis(double length) {
        if (length > 0) {
            getPlot().getDomainAxis().setRange(new Range(0, length));
        }
    }

    @Override
    public void addSeriesAll(int channel, ChannelXYDataItem item, boolean notify) {
        XYSeries series = (XYSeries) GraphUtils.getDatasetSeries(getPlot().getDataset(channel), 0);
        series.add(item, notify);
    }

    @Override
    public ChartPanel open() {
        if (chartPanel == null) {
            chartPanel = new ChartPanel(chart);
            chartController = new ChartController(chartPanel);
            Range domain = getPlot().getDomainAxis().getRange();
            for (Integer channel : channels) {
                Range range = getPlot().getRangeAxisForDataset(channel).getRange();
                chartController.addAxisBounds(unit, range.getLowerBound(), range.getUpperBound());
            }
            chartController.setLegendVisible(false);
            getPlot().getDomainAxis().setRange(domain);
        }
        return chartPanel;
    }

    @Override
    public void updateDataset() {
        for (Integer channel : channels) {
            ((XYSeries) GraphUtils.getDatasetSeries(getPlot().getDataset(channel), 0)).fireSeriesChanged();
        }
    }
}
