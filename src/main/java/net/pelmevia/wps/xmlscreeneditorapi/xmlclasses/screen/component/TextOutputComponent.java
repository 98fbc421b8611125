/*
 * A field that shows a STRING variable, refreshed every update milliseconds.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class TextOutputComponent extends AbstractComponent {

    private String variable = "";
    /**
     * Update and blink do not change the preview; update defaults to 100.
     */
    private int update = 100;
    private boolean blink = false;

    public TextOutputComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public TextOutputComponent newInstance() {
        // Factory, position and size come through the copy constructor; the three settings are
        // copied here.
        TextOutputComponent copy = new TextOutputComponent(this);
        copy.variable = variable;
        copy.update = update;
        copy.blink = blink;
        return copy;
    }

    @Override
    protected String getPreview() {
        // The preview is a row of 'A' as wide as the field, 4 cells giving "AAAA", whatever the
        // variable's content or length.
        return fill('A');
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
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

}
