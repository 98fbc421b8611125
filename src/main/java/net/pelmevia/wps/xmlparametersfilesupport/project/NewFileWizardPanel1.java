/*
 * First step of the new parameter file wizard: the name of the file, which must be a valid file
 * name not yet used in the resource's properties folder. It hands the resource on to the next
 * step under NewFileWizardPanel2.PROP_RESOURCE.
 */
package net.pelmevia.wps.xmlparametersfilesupport.project;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Bundle.LBL_NewParameterFileName() and Bundle.LBL_NewParameterFileStep() are generated from these
 * keys. The step label also becomes the name of the panel's component, and
 * NewParameterWizardIterator reads that name as the title of the wizard's first step.
 */
@NbBundle.Messages({
    "LBL_NewParameterFileName=File name:",
    "LBL_NewParameterFileStep=Name"
})
class NewFileWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor>, DocumentListener {

    // The trimmed name is stored under this key without the extension.
    // NewParameterWizardIterator.instantiate adds the extension when it creates the file.
    public static final String PROP_FILE_NAME = "PropFileName";

    private final ChangeSupport support = new ChangeSupport(this);
    private final Resource resource;
    // isValid checks the preset text like any typed name. If Parameters.xpr already exists, the
    // wizard cannot go on until the user changes the name.
    private final JTextField name = new JTextField("Parameters", 24);
    private final JPanel component = new JPanel(new FlowLayout(FlowLayout.LEADING));

    NewFileWizardPanel1(Resource resource) {
        this.resource = resource;
        component.setName(Bundle.LBL_NewParameterFileStep());
        component.add(new JLabel(Bundle.LBL_NewParameterFileName()));
        component.add(name);
        // Every edit fires a change. The wizard then asks isValid again, so Next and Finish follow
        // the text as it is typed.
        name.getDocument().addDocumentListener(this);
    }

    @Override
    public JPanel getComponent() {
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // Nothing is read back, so the text field keeps whatever the user typed when they return to
    // this step.
    @Override
    public void readSettings(WizardDescriptor settings) {
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // The resource is stored under the second panel's key because
        // NewParameterWizardIterator.instantiate reads it from there.
        settings.putProperty(NewFileWizardPanel2.PROP_RESOURCE, resource);
        settings.putProperty(PROP_FILE_NAME, name.getText().trim());
    }

    @Override
    public boolean isValid() {
        // The name is trimmed here exactly as storeSettings trims it, so the checked name and the
        // created name agree. For example, " Motor " is checked as Motor.xpr and fails if that
        // file is already in the properties folder.
        String fileName = name.getText().trim();
        return VariableUtils.isValidFileName(fileName)
                && resource.getResourcePropertiesFolder().getFileObject(fileName, NewParameterWizardIterator.EXTENSION) == null;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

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
}
