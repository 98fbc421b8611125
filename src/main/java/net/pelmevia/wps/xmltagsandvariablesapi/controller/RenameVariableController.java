/*
 * Rename dialog of one variable. The new tag is valid when it is given, differs from the old one
 * and is not the tag of another variable of the controller.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.view.RenameVariablePanel;

import org.openide.util.NbBundle;

/**
 * Shows a rename panel and revalidates on every edit. The first failing message goes on the panel,
 * and the event is passed on to listeners. Until load supplies a controller, only the empty and
 * unchanged checks run. Every comparison ignores case, so renaming Motor to MOTOR counts as
 * unchanged.
 */
public class RenameVariableController {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final RenameVariablePanel panel = new RenameVariablePanel();
    private VariablesController controller;

    public RenameVariableController() {
        panel.addPropertyChangeListener(RenameVariablePanel.PROP_RENAME_CHANGED, evt -> {
            panel.setMessage(validate());
            support.firePropertyChange(evt);
        });
    }

    public void load(VariablesController controller, String tag) {
        this.controller = controller;
        panel.setNames(tag);
        panel.setMessage(validate());
    }

    public RenameVariablePanel getComponent() {
        return panel;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public boolean isValid() {
        return validate() == null;
    }

    private String validate() {
        String newName = panel.getNewName();
        if (newName.isEmpty()) {
            return NbBundle.getMessage(RenameVariableController.class, "ERROR_TAG_EMPTY");
        }
        // The old name is compared first, so the variable's own tag is reported as unchanged
        // rather than as repeated.
        if (newName.equalsIgnoreCase(panel.getOldName())) {
            return NbBundle.getMessage(RenameVariableController.class, "ERROR_TAG_UNCHANGED");
        }
        if (controller != null) {
            // Every variable is checked, the renamed one included; the unchanged check above has
            // already caught that case.
            for (VARIABLE variable : controller.getVARIABLE()) {
                if (newName.equalsIgnoreCase(variable.getTag())) {
                    return NbBundle.getMessage(RenameVariableController.class, "ERROR_TAG_REPEATED", newName);
                }
            }
        }
        return null;
    }
}
