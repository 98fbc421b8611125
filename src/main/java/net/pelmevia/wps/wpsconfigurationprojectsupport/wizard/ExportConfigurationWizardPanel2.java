/*
 * The folders step of the export wizards: the folders of the configuration (its "configuration"
 * folder and one per resource), each with a check box, all checked at first. The checked ones go
 * into the archive, handed on as the "FolderFilter" property.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ExportConfigurationWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor> {

    private final ChangeSupport support = new ChangeSupport(this);
    private final List<JCheckBox> boxes = new ArrayList<>();
    /**
     * Parallel to boxes: the folder at index i is the one box i stands for.
     */
    private final List<File> folders = new ArrayList<>();
    private JPanel component;
    private WizardDescriptor model;

    @Override
    public JPanel getComponent() {
        if (component == null) {
            component = new JPanel(new GridLayout(0, 1));
            component.setName(NbBundle.getMessage(ExportConfigurationWizardPanel2.class, "ExportConfigurationVisualPanel2.stepName"));
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        // Valid only while at least one box is checked, so a configuration with no subfolders can
        // never pass. The error line is set or cleared as a side effect.
        boolean valid = boxes.stream().anyMatch(JCheckBox::isSelected);
        if (model != null) {
            model.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, valid ? null : NbBundle.getMessage(ExportConfigurationWizardPanel2.class, "ExportConfigurationVisualPanel2.message"));
        }
        return valid;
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
    public void readSettings(WizardDescriptor model) {
        this.model = model;
        // Both properties must be Strings set earlier in the wizard; a missing ConfigurationName
        // makes the File constructor throw.
        File configuration = new File((String) model.getProperty("SourcePathName"), (String) model.getProperty("ConfigurationName"));
        File[] children = configuration.listFiles(File::isDirectory);
        // listFiles gives null when the path is not a readable folder; the boxes already shown are
        // then kept.
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        // Sorting makes the list comparable across visits. Returning with the same folders keeps
        // the user's checks instead of rebuilding every box checked.
        if (Arrays.asList(children).equals(folders)) {
            return;
        }
        folders.clear();
        boxes.clear();
        getComponent().removeAll();
        for (File child : children) {
            JCheckBox box = new JCheckBox(child.getName(), true);
            // Each toggle fires a change so the wizard asks isValid again.
            box.addActionListener(e -> support.fireChange());
            folders.add(child);
            boxes.add(box);
            getComponent().add(box);
        }
        // Lays out the boxes added after the panel may already be showing.
        getComponent().revalidate();
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
        List<File> checked = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isSelected()) {
                checked.add(folders.get(i));
            }
        }
        // Handed on as an array in folder order, possibly empty.
        model.putProperty("FolderFilter", checked.toArray(new File[checked.size()]));
    }
}
