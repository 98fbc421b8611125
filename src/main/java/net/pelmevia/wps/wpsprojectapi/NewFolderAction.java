/*
 * "New Folder..." of a folder node of a resource whose lookup holds its DataFolder and a
 * FolderTemplateProvider: asks for the name of the new sub-folder (labelled with the provider's
 * folder type name) and has the provider make it in the folder. Folder nodes list it in their
 * layer actions folder (Loaders/folder/<kind>/Actions).
 */
package net.pelmevia.wps.wpsprojectapi;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Context action in folder nodes' action lists, enabled only when the node's lookup holds both a
 * FolderTemplateProvider and a DataFolder. It asks for a name in an input line labelled with the
 * provider's folder type name and titled with the action's name. The name is then checked by
 * NewFileAction.checkName as a plain identifier; a bad name is shown as an error dialog and
 * nothing is made. Otherwise the provider gets the disk location of the new sub-folder and makes
 * it.
 */
@ActionID(category = "File", id = "net.pelmevia.wps.wpsprojectapi.NewFolderAction")
@ActionRegistration(displayName = "#CTL_NewFolderAction", lazy = false)
@ActionReference(path = "Loaders/folder/ModbusTcpClients/Actions", position = 100)
public final class NewFolderAction extends AbstractAction implements ContextAwareAction {

    private final Lookup context;

    public NewFolderAction() {
        // The registered instance follows the global selection; nodes get their own copy from
        // createContextAwareInstance.
        this(Utilities.actionsGlobalContext());
    }

    private NewFolderAction(Lookup context) {
        super(NbBundle.getMessage(NewFolderAction.class, "CTL_NewFolderAction"));
        this.context = context;
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        return new NewFolderAction(actionContext);
    }

    @Override
    public boolean isEnabled() {
        return context.lookup(FolderTemplateProvider.class) != null && context.lookup(DataFolder.class) != null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FolderTemplateProvider provider = context.lookup(FolderTemplateProvider.class);
        DataFolder folder = context.lookup(DataFolder.class);
        // Checked again because the lookup can change between isEnabled and the call.
        if (provider == null || folder == null) {
            return;
        }
        NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(provider.getTemplateFolderTypeName(), (String) getValue(NAME));
        if (DialogDisplayer.getDefault().notify(input) != NotifyDescriptor.OK_OPTION) {
            return;
        }
        // Spaces around the typed text are dropped, so "  Plc_1 " becomes "Plc_1".
        String name = input.getInputText().trim();
        // A null extension makes the existence check look for an entry of exactly that name, so an
        // existing sub-folder or file called "Plc_1" is rejected, as is "2nd", which starts with a
        // digit.
        String message = NewFileAction.checkName(name, TemplateProvider.VALIDATION_OPTION.FILENAME, folder.getPrimaryFile(), null);
        if (message != null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
            return;
        }
        // The folder's disk file joined with the checked name; creating it is left to the
        // provider.
        provider.createFolder(new File(FileUtil.toFile(folder.getPrimaryFile()), name));
    }
}
