/*
 * The functions a screen's function key can have. AbstractScreenController and ButtonPanel both
 * name them as their BUTTON_TYPES, so there is one enum; the order is that of the old SVG screens,
 * which stored the ordinal (0, the empty value, is no function).
 */
package net.pelmevia.wps.xmlscreeneditorapi.controller;

public interface ButtonTypes {

    enum BUTTON_TYPES {
        NONE, BIT, SCREEN
    }
}
