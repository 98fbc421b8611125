/*
 * A fixed text; its width is the length of the text.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

public class TextComponent extends AbstractComponent {

    private String text = "";
    private boolean blink = false;

    public TextComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public TextComponent newInstance() {
        TextComponent copy = new TextComponent(this);
        copy.text = text;
        copy.blink = blink;
        return copy;
    }

    @Override
    protected String getPreview() {
        // The text is drawn as is; paint splits it at newlines and draws at most xCells characters
        // of each of the first yCells lines.
        return text;
    }

    public String getText() {
        return text;
    }

    /**
     * Changing the text does not change xCells; the width must be set apart from it.
     */
    public void setText(String text) {
        this.text = text;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
    }

}
