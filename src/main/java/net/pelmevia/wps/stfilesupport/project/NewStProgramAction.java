/*
 * "New ST Program" on the ST Programs folder of a resource: asks for a name, checks it as the
 * folder's TemplateProvider asks (a valid file name not used yet), creates the program from the
 * provider's template and opens it when the provider wants that.
 */
package net.pelmevia.wps.stfilesupport.project;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.ContextAwareAction;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

@ActionID(category = "File", id = "net.pelmevia.wps.stfilesupport.project.NewStProgramAction")
@ActionRegistration(displayName = "#CTL_NewStProgramAction", lazy = false)
@ActionReference(path = StpNodeFactory.STP_ACTIONS_FOLDER, position = 100)
public final class NewStProgramAction extends AbstractAction implements ContextAwareAction {

    private final DataFolder folder;

    private final TemplateProvider provider;

    public NewStProgramAction() {
        this(null, null);
    }

    private NewStProgramAction(DataFolder folder, TemplateProvider provider) {
        super(NbBundle.getMessage(NewStProgramAction.class, "CTL_NewStProgramAction"));
        this.folder = folder;
        this.provider = provider;
        setEnabled(folder != null && provider != null);
    }

    @Override
    public Action createContextAwareInstance(Lookup context) {
        return new NewStProgramAction(context.lookup(DataFolder.class), context.lookup(TemplateProvider.class));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(
                NbBundle.getMessage(NewStProgramAction.class, "LBL_NewStProgramName"),
                provider.getTemplateDisplayName().get(0));
        input.setInputText("");
        while (DialogDisplayer.getDefault().notify(input) == NotifyDescriptor.OK_OPTION) {
            String name = input.getInputText().trim();
            String error = check(name);
            if (error == null) {
                create(name);
                return;
            }
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(error, NotifyDescriptor.WARNING_MESSAGE));
        }
    }

    private String check(String name) {
        if (provider.validationOption() == TemplateProvider.VALIDATION_OPTION.FILENAME && !VariableUtils.isValidFileName(name)) {
            return NbBundle.getMessage(NewStProgramAction.class, "ERR_NewStProgramInvalid", name);
        }
        if (folder.getPrimaryFile().getFileObject(name, StEnum.STP.getExtension().substring(1)) != null) {
            return NbBundle.getMessage(NewStProgramAction.class, "ERR_NewStProgramExists", name);
        }
        return null;
    }

    private void create(String name) {
        try {
            DataObject template = DataObject.find(FileUtil.getConfigFile(provider.getTemplateFileSystemPath().get(0)[0]));
            DataObject created = template.createFromTemplate(folder, name);
            if (provider.openComponentAfterWizard()) {
                OpenCookie open = created.getLookup().lookup(OpenCookie.class);
                if (open != null) {
                    open.open();
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
