/*
 * Converts between the stored graph styles records and the JFreeChart Range values or channel
 * records the views use. All methods are static and keep no state; each builds a new object from
 * its input's getters.
 */
package net.pelmevia.wps.graphutil.ui.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.graphutil.channel.ChannelProvider;
import net.pelmevia.wps.graphutil.xmlclasses.Axis;
import net.pelmevia.wps.graphutil.xmlclasses.Channel;
import net.pelmevia.wps.graphutil.xmlclasses.ObjectFactory;
import net.pelmevia.wps.graphutil.xmlclasses.Visiblerange;

import org.jfree.data.Range;

public abstract class GraphStylesTransformer {

    public static Map<String, Range> createAxisConfigs(List<Axis> axisList) {
        Map<String, Range> list = new HashMap<String, Range>();
        // Axes are keyed by unit, so a later axis with the same unit replaces an earlier one.
        for(Axis axis : axisList) {
            list.put(axis.getUnit(), transform(axis));
        }
        return list;
    }

    public static Range transform(Axis axis) {
        // Range rejects a min greater than max with IllegalArgumentException.
        return new Range(axis.getMin(), axis.getMax());
    }

    public static boolean createLegendVisible(Boolean legend) {
        // An absent legend attribute counts as hidden.
        return legend == null ? false : legend;
    }

    public static Range createVisibleDataRange(Visiblerange visRange) {
        if(visRange == null)
            return null;
        return transform(visRange);
    }

    public static Range transform(Visiblerange visRange) {
        return new Range(visRange.getMin(), visRange.getMax());

    }

    public static Channel transformToStyle(ChannelProvider channel) {
        ObjectFactory factory = new ObjectFactory();
        Channel style = factory.createChannel();
        // Color and visibility are left null here, so the first setChannelStyle call on this
        // record always reports a change.
        style.setIndex(channel.getChannelIndex());
        style.setDescription(channel.getChannelDescription());
        style.setUnit(channel.getChannelUnit());
        style.setMin(channel.getChannelMinimum());
        style.setMax(channel.getChannelMaximum());
        style.setMultiplier(channel.getChannelMultiplier());
        return style;
    }
}
