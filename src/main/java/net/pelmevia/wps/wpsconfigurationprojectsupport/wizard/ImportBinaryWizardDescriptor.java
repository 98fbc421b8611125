/*
 * The wizard of Import Binary: one step where the user picks the backup archive (.bkp) and names
 * the configuration it is unpacked into. It can finish only when the main resource's device is a
 * PLC device and is the one connected, since the binaries are downloaded to it at once. On finish
 * it hands the action the archive's folder, name and extension, the configuration name and the
 * communication client.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * A one-step wizard. Until setDefaultSettings runs, both device flags are false and the step
 * reports the no-resource message.
 */
public class ImportBinaryWizardDescriptor extends WizardDescriptor {

    /**
     * Kept without a dot; every check and strip below adds the dot itself. The suffix match is
     * case-sensitive, so X.BKP is rejected.
     */
    public static final String BACKUP_EXTENSION = "bkp";

    private final SourcePanel panel;

    public ImportBinaryWizardDescriptor() {
        this(new SourcePanel());
    }

    /**
     * Taking the panel as an argument lets the same instance go to super and be kept in the field,
     * which could not be set before super runs.
     */
    private ImportBinaryWizardDescriptor(SourcePanel panel) {
        super(new WizardDescriptor.Panel[]{panel});
        this.panel = panel;
        setTitle(text("ImportBinaryWizardDescriptor.title"));
        setTitleFormat(new MessageFormat("{0}"));
        ((JComponent) panel.getComponent()).putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, new String[]{panel.getComponent().getName()});
    }

    private static String text(String key) {
        return NbBundle.getMessage(ImportBinaryWizardDescriptor.class, key);
    }

    /**
     * @param resourceDefined whether the main resource is a device with a PLC function
     * @param resourceConnected whether that device is the one at the link
     * @param deviceName the main resource's device
     * @param provider the communication client the binaries are downloaded through
     */
    public void setDefaultSettings(boolean resourceDefined, boolean resourceConnected, String deviceName, CommunicationSupportProvider provider) {
        // The outer class writes the step's private fields directly; they decide what isValid
        // reports.
        panel.resourceDefined = resourceDefined;
        panel.resourceConnected = resourceConnected;
        panel.deviceName = deviceName;
        putProperty("PropConnectionClient", provider);
        putProperty("BackupExtension", BACKUP_EXTENSION);
        // The configuration folder is only read from the module's preferences here, defaulting to
        // the projects root.
        putProperty("ConfigurationPath", NbPreferences.forModule(ImportBinaryWizardDescriptor.class)
                .get("ImportConfigurationPath", ConfigurationUtil.getFileProjectsRoot().getPath()));
        // Fires so the wizard re-runs isValid with the new device state.
        panel.fireChange();
    }

    private static final class SourcePanel implements WizardDescriptor.Panel<WizardDescriptor> {

        private final ChangeSupport support = new ChangeSupport(this);
        private final JTextField txtFile = new JTextField(30);
        private final JTextField txtName = new JTextField(30);
        private JPanel component;
        private WizardDescriptor wizard;
        private boolean resourceDefined;
        private boolean resourceConnected;
        /**
         * Starts empty so the not-connected message has text even before setDefaultSettings.
         */
        private String deviceName = "";

        @Override
        public Component getComponent() {
            // Built once on the first call; later calls return the same panel and fields.
            if (component == null) {
                component = new JPanel(new GridBagLayout());
                component.setName(text("ImportBinaryWizardDescriptor.step"));
                // the wizard's own panel, which shows the step's message, is made only in the wizard style
                component.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
                JButton browse = new JButton(text("ImportBinaryWizardDescriptor.browse"));
                browse.addActionListener(e -> {
                    // The chooser opens at the folder saved under ImportSourcePath, else the
                    // user's home. The choice made here is not saved back.
                    JFileChooser chooser = new JFileChooser(NbPreferences.forModule(ImportBinaryWizardDescriptor.class)
                            .get("ImportSourcePath", System.getProperty("user.home")));
                    // The filter only narrows what the chooser shows; a path typed by hand is
                    // checked in isValid.
                    chooser.setFileFilter(new FileNameExtensionFilter(text("ImportBinaryWizardDescriptor.filter"), BACKUP_EXTENSION));
                    if (chooser.showOpenDialog(component) == JFileChooser.APPROVE_OPTION) {
                        txtFile.setText(chooser.getSelectedFile().getPath());
                    }
                });
                row(0, "ImportBinaryWizardDescriptor.file", txtFile, browse);
                row(1, "ImportBinaryWizardDescriptor.name", txtName, null);
                // One listener serves both fields, so any edit re-runs validation.
                DocumentListener changed = new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        fireChange();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        fireChange();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        fireChange();
                    }
                };
                txtFile.getDocument().addDocumentListener(changed);
                txtName.getDocument().addDocumentListener(changed);
                // The configuration is named after the archive until the user names it.
                txtFile.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        follow();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        follow();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                    }
                });
            }
            return component;
        }

        /**
         * Takes the path's last element and strips a trailing .bkp: /backups/line1.bkp gives
         * line1, while line1.zip stays as it is. Each edit of the file field replaces the name
         * field's text.
         */
        private void follow() {
            String name = new File(txtFile.getText()).getName();
            // Set on a later event-thread turn, after the current edit's notifications finish. The
            // set fires the validation listener again.
            javax.swing.SwingUtilities.invokeLater(() -> txtName.setText(name.endsWith("." + BACKUP_EXTENSION)
                    ? name.substring(0, name.length() - BACKUP_EXTENSION.length() - 1) : name));
        }

        /**
         * Puts the label in column 0, the stretching field in column 1 and the optional extra,
         * unstretched, in column 2. It must run after component is created.
         */
        private void row(int y, String label, JComponent field, JComponent extra) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = y;
            c.insets = new Insets(4, 4, 4, 4);
            c.anchor = GridBagConstraints.WEST;
            component.add(new JLabel(text(label)), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            component.add(field, c);
            if (extra != null) {
                c.gridx = 2;
                c.weightx = 0;
                component.add(extra, c);
            }
        }

        /**
         * Left open to the outer class so setDefaultSettings can trigger a recheck.
         */
        void fireChange() {
            support.fireChange();
        }

        @Override
        public HelpCtx getHelp() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public boolean isValid() {
            // Checks run in a fixed order and only the first failure is reported. For an
            // unconnected device with an empty name, the message is the not-connected one.
            String message = null;
            File file = new File(txtFile.getText().trim());
            if (!resourceDefined) {
                message = text("ImportBinaryWizardDescriptor.noResource");
            } else if (!resourceConnected) {
                message = MessageFormat.format(text("ImportBinaryWizardDescriptor.notConnected"), deviceName);
            } else if (!file.isFile() || !file.getName().endsWith("." + BACKUP_EXTENSION)) {
                message = text("ImportBinaryWizardDescriptor.noFile");
            } else if (txtName.getText().trim().isEmpty()) {
                message = text("ImportBinaryWizardDescriptor.noName");
            }
            if (wizard != null) {
                // A null message clears the wizard's error line.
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

        @Override
        public void readSettings(WizardDescriptor settings) {
            // Kept so isValid can post its message to this wizard.
            wizard = settings;
            // the wizard makes its message line after this first check: check again once it is there
            javax.swing.SwingUtilities.invokeLater(this::fireChange);
        }

        @Override
        public void storeSettings(WizardDescriptor settings) {
            File file = new File(txtFile.getText().trim());
            String name = file.getName();
            // For /backups/line1.bkp this stores /backups as the folder and line1 as the name; a
            // bare name with no folder gives a null parent.
            settings.putProperty("DestinationPathName", file.getParent());
            settings.putProperty("FileName", name.endsWith("." + BACKUP_EXTENSION)
                    ? name.substring(0, name.length() - BACKUP_EXTENSION.length() - 1) : name);
            // Trimmed, matching the non-empty check in isValid.
            settings.putProperty("ConfigurationName", txtName.getText().trim());
        }
    }
}
