/*
 * A field where the operator enters a STRING variable.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class TextInputComponent extends AbstractComponent {

    private String variable = "";

    public TextInputComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public TextInputComponent newInstance() {
        TextInputComponent copy = new TextInputComponent(this);
        // The copy constructor brings position and size; only the variable is copied here.
        copy.variable = variable;
        return copy;
    }

    @Override
    protected String getPreview() {
        // A row of underscores the width of the field, e.g. "_____" for 5 cells, and empty for a
        // zero or negative width.
        return fill('_');
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

}
