/*
 * A field that shows a numeric variable, refreshed every update milliseconds; drawn as its number
 * format.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class NumericOutputComponent extends AbstractComponent {

    private String variable = "";
    private int decimalDigits = 0;
    private int update = 100;
    private boolean blink = false;
    private boolean leadingZeros = false;

    public NumericOutputComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public NumericOutputComponent newInstance() {
        NumericOutputComponent copy = new NumericOutputComponent(this);
        copy.variable = variable;
        copy.decimalDigits = decimalDigits;
        copy.update = update;
        copy.blink = blink;
        copy.leadingZeros = leadingZeros;
        return copy;
    }

    @Override
    protected String getPreview() {
        return numberPreview(getXCells(), decimalDigits, leadingZeros);
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
    }

    public boolean isLeadingZeros() {
        return leadingZeros;
    }

    public void setLeadingZeros(boolean leadingZeros) {
        this.leadingZeros = leadingZeros;
    }

    /**
     * The number format of a width: "#" for each digit ("0" with leading zeros) and the decimal
     * point before the decimal digits, right aligned; "###.#" for a width of 5 and one digit.
     */
    static String numberPreview(int width, int decimalDigits, boolean leadingZeros) {
        char digit = leadingZeros ? '0' : '#';
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < width; i++) {
            text.append(decimalDigits > 0 && i == width - decimalDigits - 1 ? '.' : digit);
        }
        return text.toString();
    }
}
