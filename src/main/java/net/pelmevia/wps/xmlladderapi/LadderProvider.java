/*
 * Gives the ladder model of a ladder file, found in the lookup of the file's node.
 */
package net.pelmevia.wps.xmlladderapi;

import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;

public interface LadderProvider {
    LADDER getLadder();
}
