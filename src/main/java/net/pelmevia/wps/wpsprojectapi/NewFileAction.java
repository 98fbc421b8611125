/*
 * "New File..." of a folder node of a resource whose lookup holds its DataFolder and a
 * TemplateProvider: a wizard asks for the file name (and the template, when the provider offers
 * several), followed by the provider's own panels; the file is then made from the template in the
 * folder, the provider stores its properties in it and, if it asks so, the file is opened.
 * Folder nodes list it in their layer actions folder (Loaders/folder/<kind>/Actions).
 */
package net.pelmevia.wps.wpsprojectapi;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.ChangeSupport;
import org.openide.util.ContextAwareAction;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

@ActionID(category = "File", id = "net.pelmevia.wps.wpsprojectapi.NewFileAction")
@ActionRegistration(displayName = "#CTL_NewFileAction", lazy = false)
@ActionReference(path = "Loaders/folder/STP/Actions", position = 100)
public final class NewFileAction extends AbstractAction implements ContextAwareAction {

    /**
     * Wizard properties of the name step: the file name and the index of the template.
     */
    public static final String PROP_NAME = "PropNewFileName";
    public static final String PROP_TEMPLATE = "PropNewFileTemplate";

    private final Lookup context;

    public NewFileAction() {
        this(Utilities.actionsGlobalContext());
    }

    private NewFileAction(Lookup context) {
        super(NbBundle.getMessage(NewFileAction.class, "CTL_NewFileAction"));
        this.context = context;
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        return new NewFileAction(actionContext);
    }

    @Override
    public boolean isEnabled() {
        return context.lookup(TemplateProvider.class) != null && context.lookup(DataFolder.class) != null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TemplateProvider provider = context.lookup(TemplateProvider.class);
        DataFolder folder = context.lookup(DataFolder.class);
        if (provider == null || folder == null) {
            return;
        }
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        panels.add(new NamePanel(provider, folder));
        if (provider.hasAdditionalProperties()) {
            panels.addAll(provider.getPanels());
        }
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            JComponent component = (JComponent) panels.get(i).getComponent();
            steps[i] = component.getName();
            component.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
            component.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
            // the wizard's own panel, which shows the step's message, is made only in the wizard style
            component.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
        }
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.ArrayIterator<>(panels));
        wizard.setTitleFormat(new java.text.MessageFormat("{0}"));
        wizard.setTitle(NbBundle.getMessage(NewFileAction.class, "CTL_NewFileAction"));
        provider.putClientProperties(wizard);
        if (DialogDisplayer.getDefault().notify(wizard) != WizardDescriptor.FINISH_OPTION) {
            return;
        }
        try {
            DataObject created = create(provider, (Integer) wizard.getProperty(PROP_TEMPLATE), folder, (String) wizard.getProperty(PROP_NAME));
            provider.storeClientProperties(created.getPrimaryFile(), wizard);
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

    /**
     * Makes the file of the provider's template of that index in the folder.
     */
    public static DataObject create(TemplateProvider provider, int index, DataFolder folder, String name) throws IOException {
        FileObject template = FileUtil.getConfigFile(provider.getTemplateFileSystemPath().get(index)[0]);
        return DataObject.find(template).createFromTemplate(folder, name);
    }

    /**
     * @return the message of a name that cannot be given to a new file of the template's extension
     * in the folder, null for a good name. FILENAME asks for a plain name (letters, digits and
     * underscores, not starting with a digit), FILENAME_SPECIAL for any name a file can have.
     */
    public static String checkName(String name, TemplateProvider.VALIDATION_OPTION option, FileObject folder, String extension) {
        if (name.isEmpty()) {
            return NbBundle.getMessage(NewFileAction.class, "MSG_NoName");
        }
        boolean valid = option == TemplateProvider.VALIDATION_OPTION.FILENAME
                ? name.matches("[A-Za-z_][A-Za-z0-9_]*")
                : !name.matches(".*[\\\\/:*?\"<>|].*") && !name.startsWith(".");
        if (!valid) {
            return NbBundle.getMessage(NewFileAction.class, "MSG_InvalidName", name);
        }
        if (folder.getFileObject(name, extension) != null) {
            return NbBundle.getMessage(NewFileAction.class, "MSG_FileExists", name);
        }
        return null;
    }

    /**
     * First step: the name of the new file and its template.
     */
    private static final class NamePanel implements WizardDescriptor.Panel<WizardDescriptor> {

        private final TemplateProvider provider;
        private final DataFolder folder;
        private final ChangeSupport support = new ChangeSupport(this);
        private final JTextField name = new JTextField(20);
        private final JComboBox<String> template = new JComboBox<>();
        private JPanel component;
        private WizardDescriptor wizard;

        NamePanel(TemplateProvider provider, DataFolder folder) {
            this.provider = provider;
            this.folder = folder;
            for (String displayName : provider.getTemplateDisplayName()) {
                template.addItem(displayName);
            }
            name.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    support.fireChange();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    support.fireChange();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    support.fireChange();
                }
            });
            template.addActionListener(e -> support.fireChange());
        }

        @Override
        public JPanel getComponent() {
            if (component == null) {
                component = new JPanel(new GridBagLayout());
                component.setName(NbBundle.getMessage(NewFileAction.class, "LBL_NameStep"));
                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.LINE_START;
                c.insets = new Insets(4, 4, 4, 4);
                component.add(new JLabel(NbBundle.getMessage(NewFileAction.class, "LBL_FileType")), c);
                c.gridx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                component.add(template, c);
                c.gridx = 0;
                c.gridy = 1;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0;
                component.add(new JLabel(NbBundle.getMessage(NewFileAction.class, "LBL_FileName")), c);
                c.gridx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                component.add(name, c);
                c.gridy = 2;
                c.weighty = 1;
                component.add(new JPanel(), c);
            }
            return component;
        }

        @Override
        public HelpCtx getHelp() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void readSettings(WizardDescriptor settings) {
            wizard = settings;
            // the wizard makes its message line after this first check: check again once it is there
            javax.swing.SwingUtilities.invokeLater(support::fireChange);
        }

        @Override
        public void storeSettings(WizardDescriptor settings) {
            settings.putProperty(PROP_NAME, name.getText().trim());
            settings.putProperty(PROP_TEMPLATE, Math.max(0, template.getSelectedIndex()));
        }

        @Override
        public boolean isValid() {
            int index = Math.max(0, template.getSelectedIndex());
            String path = provider.getTemplateFileSystemPath().get(index)[0];
            String extension = path.substring(path.lastIndexOf('.') + 1);
            String message = checkName(name.getText().trim(), provider.validationOption(), folder.getPrimaryFile(), extension);
            if (wizard != null) {
                wizard.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
            }
            return message == null;
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            support.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            support.removeChangeListener(l);
        }
    }
}
