/*
 * A chart of the history panel: channels are added, filled with points and shown in the panel
 * that open returns.
 */
package net.pelmevia.wps.xmllogsapi.chart;

import org.jfree.chart.ChartPanel;

public interface LogGraphView {

    void setTitle(String title);

    void addChannel(int channel, boolean visible);

    /** Sets the length of the time axis. */
    void setXAxis(double length);

    /** Adds a point to a channel; notify tells whether the chart is redrawn for it. */
    void addSeriesAll(int channel, ChannelXYDataItem item, boolean notify);

    ChartPanel open();

    void updateDataset();
}
