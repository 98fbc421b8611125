/*
 * A panel of a device dialog that lays its widgets out in rows of a grid at most maxWidth cells
 * wide, each widget taking cellWidth cells, and that keeps the values chosen in its
 * AbstractComponents as text (serialize) to show them again in a panel built later (deserialize,
 * called before the widgets are added).
 */
package net.pelmevia.wps.xmlparametersapi.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel {

    private final Map<String, String> values = new HashMap<>();
    private int maxWidth = 1;
    private int cellWidth = 1;
    private int x;
    private int y;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    /** @param width the preferred width, @param height the preferred height */
    public GridBagPanel(int width, int height) {
        this();
        setPreferredSize(new Dimension(width, height));
    }

    /** @param maxWidth the cells of a row */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /** @param cellWidth the cells the widgets added next take */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    /** Adds a widget after the last one, on a new row when the row has no room left. */
    public void addComponent(Component component) {
        if (x + cellWidth > maxWidth) {
            x = 0;
            y++;
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = cellWidth;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 2, 4);
        add(component, c);
        if (component instanceof AbstractComponent && values.containsKey(((AbstractComponent) component).getId())) {
            ((AbstractComponent) component).setParameterValue(values.get(((AbstractComponent) component).getId()));
        }
        x += cellWidth;
    }

    /** Adds widgets one after the other. */
    public void addComponent(Component[] components) {
        for (Component component : components) {
            addComponent(component);
        }
    }

    /**
     * Ends the layout with an empty cell on a row of its own that takes the space left, so the
     * widgets stay at the top left.
     *
     * @param weightx the share of the width left it takes
     * @param weighty the share of the height left it takes
     * @param height its least height
     */
    public void addAlignmentComponent(int weightx, int weighty, int height) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = ++y;
        c.gridwidth = maxWidth;
        c.weightx = weightx;
        c.weighty = weighty;
        c.fill = GridBagConstraints.BOTH;
        add(Box.createVerticalStrut(height), c);
        x = maxWidth;
    }

    /** @return the values of the panel's parameter widgets, "id=value" separated by ";" */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Component component : getComponents()) {
            if (component instanceof AbstractComponent) {
                AbstractComponent a = (AbstractComponent) component;
                sb.append(sb.length() == 0 ? "" : ";").append(a.getId()).append('=').append(a.getParameterValue());
            }
        }
        return sb.toString();
    }

    /** Keeps values made by {@link #serialize()} for the widgets of the same ids added afterwards. */
    public void deserialize(String data) {
        values.clear();
        for (String entry : data.split(";")) {
            int i = entry.indexOf('=');
            if (i > 0) {
                values.put(entry.substring(0, i), entry.substring(i + 1));
            }
        }
    }
}
