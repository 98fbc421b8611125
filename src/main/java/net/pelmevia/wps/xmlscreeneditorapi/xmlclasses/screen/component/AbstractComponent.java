/*
 * A component placed on a screen's character grid: its cell position and its size in cells, from
 * which the display factory gives its pixel rectangle. It draws itself as the characters it will
 * show on the device (getPreview), on a background of its colour while it is a drop shadow, and
 * with a border while it is selected or pointed at.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractComponent {

    private final DisplayFactory displayFactory;
    private Point cellCoordinate = new Point();
    private int xCells = 1;
    private int yCells = 1;
    private Color componentColor;
    private boolean border;

    protected AbstractComponent(DisplayFactory displayFactory) {
        this.displayFactory = displayFactory;
    }

    /**
     * Takes the factory, position and size of the given component.
     */
    protected AbstractComponent(AbstractComponent base) {
        this(base.displayFactory);
        cellCoordinate = base.getCellCoordinate();
        xCells = base.xCells;
        yCells = base.yCells;
    }

    /**
     * A copy of this component, of the same kind and with the same settings.
     */
    public abstract AbstractComponent newInstance();

    /**
     * The characters the component shows, one string per row.
     */
    protected abstract String getPreview();

    public DisplayFactory getDisplayFactory() {
        return displayFactory;
    }

    public Point getCellCoordinate() {
        return new Point(cellCoordinate);
    }

    public void setCellCoordinate(Point cellCoordinate) {
        this.cellCoordinate = new Point(cellCoordinate);
    }

    public int getXCells() {
        return xCells;
    }

    public void setXCells(int xCells) {
        this.xCells = xCells;
    }

    public int getYCells() {
        return yCells;
    }

    public void setYCells(int yCells) {
        this.yCells = yCells;
    }

    /** Top left corner in pixels. */
    public Point getCoordinate() {
        return new Point(cellCoordinate.x * displayFactory.getCellWidth(), cellCoordinate.y * displayFactory.getCellHeight());
    }

    /** Width in pixels. */
    public int getWidth() {
        return xCells * displayFactory.getCellWidth();
    }

    /** Height in pixels. */
    public int getHeight() {
        return yCells * displayFactory.getCellHeight();
    }

    public Rectangle getBounds() {
        return new Rectangle(getCoordinate().x, getCoordinate().y, getWidth(), getHeight());
    }

    public Color getComponentColor() {
        return componentColor;
    }

    public void setComponentColor(Color componentColor) {
        this.componentColor = componentColor;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    /**
     * Draws the component at its place, in display pixels (the origin is the display's top left
     * corner). Each character of the preview goes in its own cell.
     */
    public void paint(Graphics2D g, Color foreground) {
        Rectangle r = getBounds();
        if (componentColor != null) {
            g.setColor(componentColor);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        g.setColor(foreground);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, displayFactory.getCellHeight() * 2 / 3));
        String[] lines = getPreview().split("\n", -1);
        int ascent = g.getFontMetrics().getAscent();
        for (int row = 0; row < lines.length && row < yCells; row++) {
            String line = lines[row];
            for (int i = 0; i < line.length() && i < xCells; i++) {
                int cx = r.x + i * displayFactory.getCellWidth();
                int cy = r.y + row * displayFactory.getCellHeight();
                String c = String.valueOf(line.charAt(i));
                int w = g.getFontMetrics().stringWidth(c);
                g.drawString(c, cx + (displayFactory.getCellWidth() - w) / 2, cy + (displayFactory.getCellHeight() + ascent) / 2 - 2);
            }
        }
        if (border) {
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
    }

    /**
     * A row of the given character as long as the component is wide.
     */
    protected String fill(char c) {
        return String.valueOf(c).repeat(Math.max(0, xCells));
    }
}
