/*
 * A bar that shows a numeric variable between a minimum and a maximum; drawn half full.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class BargraphComponent extends AbstractComponent {

    private String variable = "";
    private double minimum = 0;
    /**
     * Minimum and maximum do not change the preview, which draws the bar half full whatever their
     * values.
     */
    private double maximum = 100;

    public BargraphComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public BargraphComponent newInstance() {
        // The copy constructor takes factory, position and size; the variable and range are copied
        // here.
        BargraphComponent copy = new BargraphComponent(this);
        copy.variable = variable;
        copy.minimum = minimum;
        copy.maximum = maximum;
        return copy;
    }

    @Override
    protected String getPreview() {
        // The first xCells/2 cells are '#' and the rest '-', so an odd width leans to the dashes:
        // 5 cells give "##---", 4 give "##--".
        return fill('#').substring(0, getXCells() / 2) + fill('-').substring(getXCells() / 2);
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

}
