/*
 * Clean on a resource's node: removes the build outputs of the resource's work folder through its
 * CleanProvider, which puts the parts of the application back to EDIT.
 */
package net.pelmevia.wps.wpscompiler.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.wpsprojectapi.CleanProvider;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Build", id = "net.pelmevia.wps.wpscompiler.actions.CleanResourceAction")
@ActionRegistration(displayName = "#CTL_CleanResourceAction")
@ActionReference(path = "Resource/Actions", position = 110)
public final class CleanResourceAction implements ActionListener {

    private final CleanProvider cleaner;

    public CleanResourceAction(CleanProvider cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BuildResourceAction.RP.post(() -> {
            if (cleaner.canClean()) {
                cleaner.clean();
            }
        });
    }
}
