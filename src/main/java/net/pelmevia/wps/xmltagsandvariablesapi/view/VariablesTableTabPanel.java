/*
 * The inner tabs of the Variables window: one VariablesTableTab per variable group. A change of
 * the selected inner tab is announced as "PropChangedTab".
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

public class VariablesTableTabPanel extends JPanel {

    private static final String PROP_CHANGED_TAB = "PropChangedTab";

    private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

    public VariablesTableTabPanel() {
        super(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.addChangeListener(e -> firePropertyChange(PROP_CHANGED_TAB, false, true));
    }

    /**
     * Adds the tab of one group, titled with the group's text of the bundle.
     */
    public void addTab(VariablesTableTab tab) {
        String group = tab.getEnumGroup().name();
        tabbedPane.addTab(NbBundle.getMessage(VariablesTableTabPanel.class, "VariablesTableTabPanel." + group), tab);
    }

    public int getSelectedIndex() {
        return tabbedPane.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        tabbedPane.setSelectedIndex(index);
    }

    /**
     * The tab shown, or null when there is no tab.
     */
    public VariablesTableTab getSelectedTabPanel() {
        return (VariablesTableTab) tabbedPane.getSelectedComponent();
    }

    public int getTabCount() {
        return tabbedPane.getTabCount();
    }

    public VariablesTableTab getTabPanel(int index) {
        return (VariablesTableTab) tabbedPane.getComponentAt(index);
    }
}
