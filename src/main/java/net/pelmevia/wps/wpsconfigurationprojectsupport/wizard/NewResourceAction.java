/*
 * New Resource on a configuration's node: the wizard that adds a resource to the configuration
 * selected in the Projects window.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class NewResourceAction extends AbstractAction {

    public NewResourceAction() {
        super(NbBundle.getMessage(NewResourceAction.class, "CTL_NewResourceAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        run(new ResourceWizardDescriptor(true), (String) getValue(NAME));
    }

    /**
     * Shows the wizard and, when the user finishes it, creates what it describes.
     */
    static void run(WizardDescriptor wizard, String title) {
        wizard.setTitleFormat(new MessageFormat("{0}"));
        wizard.setTitle(title);
        if (DialogDisplayer.getDefault().notify(wizard) == WizardDescriptor.FINISH_OPTION) {
            RequestProcessor.getDefault().post(() -> {
                try {
                    ResourceWizardFinisher.finish(wizard);
                } catch (IOException ex) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(ex.getLocalizedMessage(), NotifyDescriptor.ERROR_MESSAGE));
                }
            });
        }
    }

}
