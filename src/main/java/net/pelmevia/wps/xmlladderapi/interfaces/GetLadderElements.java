/*
 * Base type for anything that exposes a list of ladder ELEMENT children.
 */
package net.pelmevia.wps.xmlladderapi.interfaces;

import java.util.List;

import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;

public abstract class GetLadderElements {
    public abstract List<ELEMENT> getELEMENT();
}
