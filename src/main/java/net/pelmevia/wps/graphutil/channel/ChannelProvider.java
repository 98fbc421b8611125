/*
 * A channel of a chart as the graph styles see it: its index, description, unit, limits and
 * multiplier.
 */
package net.pelmevia.wps.graphutil.channel;

public interface ChannelProvider {

    int getChannelIndex();

    String getChannelDescription();

    String getChannelUnit();

    double getChannelMinimum();

    double getChannelMaximum();

    double getChannelMultiplier();
}
