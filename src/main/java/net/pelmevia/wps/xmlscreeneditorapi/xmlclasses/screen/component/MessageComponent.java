/*
 * A field that shows the text of the table whose index is the variable's value, or the default
 * text (when selected) for a value with no text.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

import java.util.Map;
import java.util.TreeMap;

public class MessageComponent extends AbstractComponent {

    private String variable = "";
    private int update = 100;
    /**
     * A TreeMap iterates its keys in ascending order, which the preview relies on to pick the text
     * of the lowest index.
     */
    private Map<Integer, String> table = new TreeMap<>();
    private String defaultText = "";
    private boolean defaultTextSelected = false;

    public MessageComponent(AbstractComponent base) {
        super(base);
    }

    @Override
    public MessageComponent newInstance() {
        MessageComponent copy = new MessageComponent(this);
        copy.variable = variable;
        copy.update = update;
        // A fresh TreeMap so that editing the copy's table leaves this one's entries untouched.
        copy.table = new TreeMap<>(table);
        copy.defaultText = defaultText;
        copy.defaultTextSelected = defaultTextSelected;
        return copy;
    }

    @Override
    protected String getPreview() {
        // With the default text selected the preview is that text, even when empty; otherwise it
        // is the text of the lowest key, so {3="STOP", 1="RUN"} shows "RUN", and an empty table
        // gives "".
        String text = defaultTextSelected ? defaultText : table.values().stream().findFirst().orElse("");
        // An empty text becomes a row of 'M' as wide as the component, e.g. "MMMM" for 4 cells.
        return text.isEmpty() ? fill('M') : text;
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

    public Map<Integer, String> getTable() {
        return table;
    }

    /**
     * Stores the given map itself, not a copy; a map other than a TreeMap makes the preview follow
     * that map's iteration order.
     */
    public void setTable(Map<Integer, String> table) {
        this.table = table;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public boolean isDefaultTextSelected() {
        return defaultTextSelected;
    }

    public void setDefaultTextSelected(boolean defaultTextSelected) {
        this.defaultTextSelected = defaultTextSelected;
    }

}
