/*
 * The geometry of a device's character display: its columns and rows, and the size in pixels of
 * one character cell in the editor. Components and the display take their pixel sizes from it.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public final class DisplayFactory {

    private final int columns;
    private final int rows;
    private final int cellWidth;
    private final int cellHeight;

    public DisplayFactory(int columns, int rows, int cellWidth, int cellHeight) {
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }
}
