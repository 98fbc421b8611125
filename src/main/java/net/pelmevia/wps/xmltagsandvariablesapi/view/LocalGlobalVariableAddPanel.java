/*
 * The variable form with a choice of scope: LOCAL (the POU's variables, no direct address) or
 * GLOBAL (the resource's variables, with At/Address/Bit). Changing the choice fires
 * PROP_SELECTED_CHANGED.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;

public class LocalGlobalVariableAddPanel extends JPanel {

    public static final String PROP_SELECTED_CHANGED = "PropSelectedChanged";

    public enum SELECTED_PANEL {
        LOCAL, GLOBAL
    }

    private final VariableFormPanel form = new VariableFormPanel();
    /**
     * Neither radio button is selected after construction, so getSelected reports LOCAL until the
     * user picks one or setSelected is called. Both buttons share one ButtonGroup, so at most one
     * is selected at a time.
     */
    private final JRadioButton local = new JRadioButton(NbBundle.getMessage(LocalGlobalVariableAddPanel.class, "VariablesTableTabPanel.LOCAL"));
    private final JRadioButton global = new JRadioButton(NbBundle.getMessage(LocalGlobalVariableAddPanel.class, "VariablesTableTabPanel.GLOBAL"));

    public LocalGlobalVariableAddPanel() {
        super(new BorderLayout());
        ButtonGroup buttons = new ButtonGroup();
        buttons.add(local);
        buttons.add(global);
        JPanel scope = new JPanel(new FlowLayout(FlowLayout.LEADING));
        scope.add(local);
        scope.add(global);
        add(scope, BorderLayout.NORTH);
        add(form, BorderLayout.CENTER);
        // Only user clicks reach selected(); a program's call to setSelected on a radio button
        // raises no action event.
        local.addActionListener(e -> selected());
        global.addActionListener(e -> selected());
    }

    private void selected() {
        form.setAddressVisible(getSelected() == SELECTED_PANEL.GLOBAL);
        // The old value is null, so the event goes out on every click, even a click on the scope
        // already chosen.
        firePropertyChange(PROP_SELECTED_CHANGED, null, getSelected());
    }

    public VariableFormPanel getForm() {
        return form;
    }

    public SELECTED_PANEL getSelected() {
        return global.isSelected() ? SELECTED_PANEL.GLOBAL : SELECTED_PANEL.LOCAL;
    }

    public void setSelected(SELECTED_PANEL selected) {
        (selected == SELECTED_PANEL.GLOBAL ? global : local).setSelected(true);
        // The form's address fields must be set here, because a selection made in code fires no
        // action event. For the same reason, no PROP_SELECTED_CHANGED event is sent.
        form.setAddressVisible(selected == SELECTED_PANEL.GLOBAL);
    }
}
