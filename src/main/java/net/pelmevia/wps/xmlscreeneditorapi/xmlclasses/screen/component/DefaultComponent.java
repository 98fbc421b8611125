/*
 * The position and size of a component, before it has a kind: the kind-specific components are
 * built from it.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

import java.awt.Point;

public class DefaultComponent extends AbstractComponent {

    /**
     * Size is set before the cell position; setCellCoordinate copies the point, so the Point made
     * here is not shared.
     */
    private DefaultComponent(Builder builder) {
        super(builder.displayFactory);
        setXCells(builder.xCells);
        setYCells(builder.yCells);
        setCellCoordinate(new Point(builder.column, builder.row));
    }

    @Override
    public AbstractComponent newInstance() {
        // Rebuilds through the builder from size and position only, so the copy leaves
        // componentColor at null and border at false.
        return new Builder(getDisplayFactory()).xCells(getXCells()).yCells(getYCells())
                .coordinate(getCellCoordinate().x, getCellCoordinate().y).build();
    }

    @Override
    protected String getPreview() {
        // An empty preview draws no characters, so paint shows only the background colour and the
        // border, if set.
        return "";
    }

    /**
     * Unset values give a one-by-one component at column 0, row 0.
     */
    public static class Builder {

        private final DisplayFactory displayFactory;
        private int xCells = 1;
        private int yCells = 1;
        private int column;
        private int row;

        public Builder(DisplayFactory displayFactory) {
            this.displayFactory = displayFactory;
        }

        public Builder xCells(int xCells) {
            this.xCells = xCells;
            return this;
        }

        public Builder yCells(int yCells) {
            this.yCells = yCells;
            return this;
        }

        /**
         * Column becomes the x and row the y of the cell coordinate.
         */
        public Builder coordinate(int column, int row) {
            this.column = column;
            this.row = row;
            return this;
        }

        public DefaultComponent build() {
            return new DefaultComponent(this);
        }
    }
}
