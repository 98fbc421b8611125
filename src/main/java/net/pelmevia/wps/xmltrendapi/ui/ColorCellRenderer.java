/*
 * Shows a colour of a drop-down list (such as the channel colours of a chart) as a filled swatch
 * in place of its text.
 */
package net.pelmevia.wps.xmltrendapi.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ColorCellRenderer extends JLabel implements ListCellRenderer<Color> {

    public ColorCellRenderer() {
        setOpaque(true);
        setPreferredSize(new Dimension(40, 16));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Color> list, Color value, int index,
            boolean isSelected, boolean cellHasFocus) {
        setBackground(value == null ? list.getBackground() : value);
        setBorder(BorderFactory.createLineBorder(isSelected ? list.getSelectionBackground() : list.getBackground(), 2));
        return this;
    }
}
