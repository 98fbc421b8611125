/*
 * The colours that charts give their channels in turn: eight distinct colours, one for each of
 * the up to eight channels of a chart.
 */
package net.pelmevia.wps.xmltrendapi;

import java.awt.Color;

public class ChannelColor {

    public static Color[] m_channelColors = {
        new Color(0, 102, 204),
        new Color(204, 0, 0),
        new Color(0, 153, 0),
        new Color(255, 153, 0),
        new Color(153, 0, 204),
        new Color(0, 153, 153),
        new Color(153, 102, 51),
        new Color(255, 0, 153)
    };
}
