/*
 * Settings of a function key: one tab per function (F1 to F6, and F7 to F12 on the same key),
 * each with its type and, below it, the bit (variable and input value) of a BIT function or the
 * screen number of a SCREEN function. A type change is announced as PropType.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.pelmevia.wps.xmlscreeneditorapi.controller.ButtonTypes;

import org.openide.util.NbBundle;

public class ButtonPanel extends JPanel implements ButtonTypes {

    public static final String PROP_TYPE = "PropType";

    private final JTabbedPane tabs = new JTabbedPane();
    private final Function f1 = new Function();
    private final Function f2 = new Function();

    public ButtonPanel() {
        super(new BorderLayout());
        tabs.addTab("F1", f1);
        tabs.addTab("F2", f2);
        add(tabs, BorderLayout.CENTER);
    }

    public BitPanel getBitPanelF1() {
        return f1.bitPanel;
    }

    public BitPanel getBitPanelF2() {
        return f2.bitPanel;
    }

    public ScreenPanel getScreenPanelF1() {
        return f1.screenPanel;
    }

    public ScreenPanel getScreenPanelF2() {
        return f2.screenPanel;
    }

    public void setF1TabTitle(String title) {
        tabs.setTitleAt(0, title);
    }

    public void setF2TabTitle(String title) {
        tabs.setTitleAt(1, title);
    }

    public BUTTON_TYPES getTypeF1() {
        return (BUTTON_TYPES) f1.type.getSelectedItem();
    }

    public void setTypeF1(BUTTON_TYPES type) {
        f1.type.setSelectedItem(type);
    }

    public BUTTON_TYPES getTypeF2() {
        return (BUTTON_TYPES) f2.type.getSelectedItem();
    }

    public void setTypeF2(BUTTON_TYPES type) {
        f2.type.setSelectedItem(type);
    }

    public void setSelectedTab(int tab) {
        tabs.setSelectedIndex(tab == 0 ? 0 : 1);
    }

    /**
     * The tab of one function: the type and the card of its settings.
     */
    private final class Function extends JPanel {

        private final JComboBox<BUTTON_TYPES> type = new JComboBox<>(BUTTON_TYPES.values());
        private final BitPanel bitPanel = new BitPanel();
        private final ScreenPanel screenPanel = new ScreenPanel();

        Function() {
            super(new BorderLayout());
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(new JLabel(NbBundle.getMessage(ButtonPanel.class, "LBL_Function")));
            top.add(type);
            CardLayout layout = new CardLayout();
            JPanel cards = new JPanel(layout);
            cards.add(new JPanel(), BUTTON_TYPES.NONE.name());
            cards.add(bitPanel, BUTTON_TYPES.BIT.name());
            cards.add(screenPanel, BUTTON_TYPES.SCREEN.name());
            type.addActionListener(e -> {
                layout.show(cards, ((BUTTON_TYPES) type.getSelectedItem()).name());
                ButtonPanel.this.firePropertyChange(PROP_TYPE, null, type.getSelectedItem());
            });
            add(top, BorderLayout.NORTH);
            add(cards, BorderLayout.CENTER);
        }
    }
}
