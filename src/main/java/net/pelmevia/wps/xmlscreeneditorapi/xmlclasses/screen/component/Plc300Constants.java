/*
 * The PLC300's display: 4 lines of 20 characters (a message or text is at most 20 characters
 * wide). The editor draws each character cell twice the size of the old SVG screens' cells
 * (8.87 x 13.37 pixels).
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public final class Plc300Constants {

    public static final int COLUMNS = 20;
    public static final int ROWS = 4;
    public static final int CELL_WIDTH = 18;
    public static final int CELL_HEIGHT = 27;

    private static final DisplayFactory PLC300 = new DisplayFactory(COLUMNS, ROWS, CELL_WIDTH, CELL_HEIGHT);

    private Plc300Constants() {
    }

    public static DisplayFactory plc300DisplayFactory() {
        return PLC300;
    }
}
