/*
 * A field where the operator enters a value of a numeric variable, between a minimum and a
 * maximum; drawn as its number format.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class NumericInputComponent extends AbstractComponent {

    private String variable = "";
    private double minimum = 0;
    /**
     * Minimum and maximum do not change the preview.
     */
    private double maximum = 100;
    /**
     * With 0 decimal digits the preview has no decimal point.
     */
    private int decimalDigits = 0;
    private boolean leadingZeros = false;

    public NumericInputComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public NumericInputComponent newInstance() {
        // Position and size come through the copy constructor; every setting is copied here.
        NumericInputComponent copy = new NumericInputComponent(this);
        copy.variable = variable;
        copy.minimum = minimum;
        copy.maximum = maximum;
        copy.decimalDigits = decimalDigits;
        copy.leadingZeros = leadingZeros;
        return copy;
    }

    @Override
    protected String getPreview() {
        // Shares the output field's format: with 6 cells, 2 decimal digits and leading zeros the
        // point falls at index 6-2-1=3, giving "000.00". When decimalDigits is the width or more,
        // that index is negative and no point is drawn, so 2 cells with 3 digits give "##".
        return NumericOutputComponent.numberPreview(getXCells(), decimalDigits, leadingZeros);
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

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public boolean isLeadingZeros() {
        return leadingZeros;
    }

    public void setLeadingZeros(boolean leadingZeros) {
        this.leadingZeros = leadingZeros;
    }

}
