/*
 * The character display of a screen and the components placed on it. Its checks work in pixels:
 * whether a rectangle lies inside the display, and whether it overlaps a component.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Display {

    private final DisplayFactory displayFactory;
    private final List<AbstractComponent> screenComponents = new ArrayList<>();

    public Display(DisplayFactory displayFactory) {
        this.displayFactory = displayFactory;
    }

    public DisplayFactory getDisplayFactory() {
        return displayFactory;
    }

    public int getWidth() {
        return displayFactory.getColumns() * displayFactory.getCellWidth();
    }

    public int getHeight() {
        return displayFactory.getRows() * displayFactory.getCellHeight();
    }

    /**
     * True when the rectangle lies wholly inside the display.
     */
    public boolean contains(int x, int y, int width, int height) {
        return new Rectangle(0, 0, getWidth(), getHeight()).contains(new Rectangle(x, y, width, height));
    }

    /**
     * True when the rectangle overlaps a component other than the ignored ones.
     */
    public boolean intersectsIgnoring(Collection<AbstractComponent> ignored, int x, int y, int width, int height) {
        Rectangle rectangle = new Rectangle(x, y, width, height);
        for (AbstractComponent component : screenComponents) {
            if (!ignored.contains(component) && component.getBounds().intersects(rectangle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live list, in drawing order.
     */
    public List<AbstractComponent> getScreenComponents() {
        return screenComponents;
    }

    public void addScreenComponent(AbstractComponent component) {
        screenComponents.add(component);
    }
}
