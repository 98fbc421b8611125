/*
 * A point of a log chart together with the channel it belongs to.
 */
package net.pelmevia.wps.xmllogsapi.chart;

import org.jfree.data.xy.XYDataItem;

public class ChannelXYDataItem extends XYDataItem {

    private final int channel;

    public ChannelXYDataItem(double x, double y, int channel) {
        super(x, y);
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
