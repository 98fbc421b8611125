/*
 * A VariablesTableTab is built with four globals and its search bar is opened. The search field
 * and the column combo box are found by walking the component tree. After each search step the
 * selected node is recorded, all on the event thread, and the three selections are compared at the
 * end against the variables in the expected order.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The search of a variables table: typing selects the first row whose searched column holds the
 * text, and Down moves to the next match.
 */
public class VariablesTableTabTest {

    static {
        // headless, the Outline's lightweight HTML renderer has no preferred size for a row
        System.setProperty("nb.useSwingHtmlRendering", "true");
    }

    /**
     * Searches depth first and returns the first component of the type, checking each child before
     * its subtree. It returns null when nothing matches. A matching subtree is searched a second
     * time to return its result.
     */
    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container && find((Container) c, type) != null) {
                return find((Container) c, type);
            }
        }
        return null;
    }

    @Test
    public void typingSelectsTheMatchesOfTheSearchedColumn() throws Exception {
        List<VARIABLE> variables = new ArrayList<>();
        // Each string is split at its space into tag and data type, so the variable indexes 0 to 3
        // follow this array.
        for (String tagAndType : new String[]{"START_BTN BOOL", "SPEED REAL", "OVEN_TEMP REAL", "COUNTER INT"}) {
            VARIABLE variable = new VARIABLE();
            variable.setTag(tagAndType.split(" ")[0]);
            variable.setDatatype(tagAndType.split(" ")[1]);
            variable.setGroup("GLOBAL");
            variables.add(variable);
        }
        List<Object> selected = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            VariablesTableTab tab = new VariablesTableTab(EnumGroup.GLOBAL, null);
            tab.setVariables(variables);
            tab.displaySearch();
            JTextField field = find(tab, JTextField.class);
            // "COU" in the default searched column matches only COUNTER, which is index 3.
            field.setText("COU");
            selected.add(tab.getSelectedNode());
            // With "Data Type" searched, "REAL" first matches SPEED, index 1, the earliest REAL
            // row.
            find(tab, JComboBox.class).setSelectedItem("Data Type");
            field.setText("REAL");
            selected.add(tab.getSelectedNode());
            // The key event is handed straight to the field's listeners rather than posted to the
            // queue, so the move to the next match has happened before the selection is read.
            KeyEvent down = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyPressed(down);
            }
            selected.add(tab.getSelectedNode());
        });
        // Down moves from SPEED to the next REAL row, OVEN_TEMP, which is index 2.
        assertEquals(List.of(variables.get(3), variables.get(1), variables.get(2)), selected);
    }
}
