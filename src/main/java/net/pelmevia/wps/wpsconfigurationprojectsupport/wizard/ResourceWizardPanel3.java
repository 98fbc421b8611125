/*
 * Third step of the new resource wizard: the device the resource is made for. A device read from
 * the connected equipment is shown as identified; a device picked from the list in the second
 * step gets its firmware version and, where the catalogue has them, its voltage, current and
 * frequency ranges picked here from the device catalogue. The choices are stored as device.*.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Four combos form a cascade of version, voltage, current and frequency: each selection fills the
 * level below from the catalogue, and an empty level hides its combo and label.
 */
public class ResourceWizardPanel3 implements WizardDescriptor.Panel<WizardDescriptor> {

    private final ChangeSupport support = new ChangeSupport(this);

    private JPanel component;

    /**
     * Shows the device and the version, voltage and current chosen so far; it is refreshed by
     * showIdentification.
     */
    private DeviceIdentificationPanel identification;

    private final JComboBox<String> cmbVersion = new JComboBox<>();
    private final JComboBox<String> cmbVoltage = new JComboBox<>();
    private final JComboBox<String> cmbCurrent = new JComboBox<>();
    private final JComboBox<String> cmbFrequency = new JComboBox<>();
    /**
     * One label per combo, in the same order; fillRanges finds a combo's label through
     * getLabelFor.
     */
    private final JLabel[] labels = new JLabel[4];

    /**
     * The device name is read from the wizard in readSettings; it may be null or empty, which
     * keeps the step invalid.
     */
    private String device;

    /** The wizard, once read: a picked choice goes into it at once, so its steps follow it. */
    private WizardDescriptor model;

    @Override
    public JPanel getComponent() {
        if (component == null) {
            identification = new DeviceIdentificationPanel();
            JPanel selection = new JPanel(new GridBagLayout());
            JComboBox<?>[] combos = {cmbVersion, cmbVoltage, cmbCurrent, cmbFrequency};
            String[] keys = {"lblVersion", "lblVoltage", "lblCurrent", "lblFrequency"};
            for (int i = 0; i < combos.length; i++) {
                labels[i] = new JLabel();
                Mnemonics.setLocalizedText(labels[i], NbBundle.getMessage(ResourceWizardPanel3.class, "ResourceWizardPanel3." + keys[i] + ".text"));
                labels[i].setLabelFor(combos[i]);
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = i;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(6, 6, 0, 6);
                selection.add(labels[i], c);
                c.gridx = 1;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                selection.add(combos[i], c);
            }
            // Selecting a version loads its voltages; because fillRanges selects the first entry
            // of a filled list, which fires that combo's listener, one selection runs the chain
            // down to frequency.
            cmbVersion.addActionListener(e -> fillRanges(cmbVoltage, EqmtInfo.voltages(device, getVersion())));
            cmbVoltage.addActionListener(e -> fillRanges(cmbCurrent, rangeFolder(EqmtInfo.CURRENT_FOLDER)));
            cmbCurrent.addActionListener(e -> fillRanges(cmbFrequency, rangeFolder(EqmtInfo.FREQUENCY_FOLDER)));
            cmbFrequency.addActionListener(e -> showIdentification());
            component = new JPanel(new BorderLayout());
            component.setName(NbBundle.getMessage(ResourceWizardPanel3.class, "ResourceWizardPanel3.name"));
            component.add(identification, BorderLayout.NORTH);
            JPanel top = new JPanel(new BorderLayout());
            top.add(selection, BorderLayout.NORTH);
            component.add(top, BorderLayout.CENTER);
        }
        return component;
    }

    private String getVersion() {
        return (String) cmbVersion.getSelectedItem();
    }

    /** The folder of the next range level below the ranges picked so far. */
    private FileObject rangeFolder(String level) {
        // For currents the path takes only device, version and voltage; for frequencies it also
        // takes the chosen current.
        FileObject folder = EqmtInfo.getFinalPath(device, getVersion(), (String) cmbVoltage.getSelectedItem(),
                EqmtInfo.CURRENT_FOLDER.equals(level) ? null : (String) cmbCurrent.getSelectedItem(), null, true);
        // When there is no folder for the picked ranges, the result is null, which fillRanges
        // treats as an empty level.
        return folder == null ? null : folder.getFileObject(level);
    }

    private void fillRanges(JComboBox<String> combo, FileObject folder) {
        // Example: if rangeFolder finds no current folder, values is empty, so the current combo
        // and its label are hidden.
        String[] values = folder == null ? new String[0] : EqmtInfo.list(folder, true);
        combo.setModel(new DefaultComboBoxModel<>(values));
        boolean visible = values.length > 0;
        combo.setVisible(visible);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].getLabelFor() == combo) {
                labels[i].setVisible(visible);
            }
        }
        // Selecting index 0 fires the combo's listener, which fills the next level.
        if (visible) {
            combo.setSelectedIndex(0);
        } else if (combo == cmbVoltage) {
            fillRanges(cmbCurrent, null);
        } else if (combo == cmbCurrent) {
            fillRanges(cmbFrequency, null);
        }
        // Runs once per level, so a full cascade refreshes the display and stores into the wizard
        // several times.
        showIdentification();
    }

    private void showIdentification() {
        identification.setDevice(device);
        identification.setVersion(getVersion() == null ? "" : getVersion());
        identification.setVoltage(cmbVoltage.getSelectedItem() == null ? "" : (String) cmbVoltage.getSelectedItem());
        identification.setCurrent(cmbCurrent.getSelectedItem() == null ? "" : (String) cmbCurrent.getSelectedItem());
        // model is null while readSettings sets up the combos, so that set-up writes nothing into
        // the wizard.
        if (model != null) {
            storeSettings(model);
        }
        support.fireChange();
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        // The ranges are optional: a non-empty device and any selected version are enough, so an
        // empty version list keeps the step invalid.
        return device != null && !device.isEmpty() && getVersion() != null;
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
        // Cleared first so that the cascade fired below does not store into the wizard;
        // getComponent builds the combos before they are filled.
        this.model = null;
        getComponent();
        device = (String) model.getProperty("device.name");
        String version = (String) model.getProperty("device.version");
        boolean identified = version != null && !version.isEmpty();
        // an identified device offers its own values only; a picked one the catalogue's
        String[] versions = identified ? new String[]{version}
                : EqmtInfo.listIfHas(EqmtInfo.versions(device), true, EqmtInfo.DEVICE_FILE, null);
        cmbVersion.setModel(new DefaultComboBoxModel<>(versions));
        // Picks the last entry of the list, which also starts the cascade for it.
        if (versions.length > 0) {
            cmbVersion.setSelectedIndex(versions.length - 1);
        }
        // The selection above has just filled voltages from the catalogue; for an identified
        // device, all range combos are hidden instead.
        if (identified) {
            fillRanges(cmbVoltage, null);
        }
        // A disabled version combo marks an identified device, which storeSettings checks.
        cmbVersion.setEnabled(!identified);
        this.model = model;
        showIdentification();
        // Set after showIdentification, which has shown the empty combos, so that the wizard's own
        // voltage and current are displayed.
        if (identified) {
            identification.setVoltage(nonNull(model.getProperty("device.voltage")));
            identification.setCurrent(nonNull(model.getProperty("device.current")));
        }
    }

    private static String nonNull(Object value) {
        return value == null ? "" : (String) value;
    }

    @Override
    public void storeSettings(WizardDescriptor model) {
        // An identified device keeps the device.* values it came with; only catalogue picks are
        // written, with empty strings for hidden levels.
        if (cmbVersion.isEnabled()) {
            model.putProperty("device.version", getVersion());
            model.putProperty("device.voltage", nonNull(cmbVoltage.getSelectedItem()));
            model.putProperty("device.current", nonNull(cmbCurrent.getSelectedItem()));
            model.putProperty("device.frequency", nonNull(cmbFrequency.getSelectedItem()));
        }
    }

}
