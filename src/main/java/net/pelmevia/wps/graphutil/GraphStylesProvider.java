/*
 * Gives the stored style of a chart's axes, the record of the graph styles model for a unit.
 */
package net.pelmevia.wps.graphutil;

import net.pelmevia.wps.graphutil.xmlclasses.Axis;

public interface GraphStylesProvider {

    Axis getAxis(String unit);
}
