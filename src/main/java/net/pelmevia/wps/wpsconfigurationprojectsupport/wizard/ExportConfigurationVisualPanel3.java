/*
 * The destination step of the export wizards: the folder and the name of the archive (with its
 * file type shown beside it), an optional password and whether the folder is opened at the end.
 * Edits of the name fire PropConfigurationName, edits of the password PropPasswordLength.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * Field and check box values go through the accessors; listeners learn of edits only through the
 * two property names.
 */
public class ExportConfigurationVisualPanel3 extends JPanel {

    /**
     * Fired with a null old value and the name's new length as the new value, not the text itself.
     */
    public static final String PROP_CONFIGURATION_NAME = "PropConfigurationName"; //NOI18N
    /**
     * Fired with the password's length after each edit, or with a Boolean when the check box is
     * toggled, so listeners must not assume one value type.
     */
    public static final String PROP_PASSWORD_LENGTH = "PropPasswordLength"; //NOI18N

    private final JTextField txtDestination = new JTextField(30);
    private final JTextField txtFileName = new JTextField(30);
    private final JLabel lblFileType = new JLabel();
    private final JCheckBox chkPassword = new JCheckBox(text("ExportConfigurationVisualPanel3.password"));
    private final JPasswordField txtPassword = new JPasswordField(15);
    private final JCheckBox chkOpenFolder = new JCheckBox(text("ExportConfigurationVisualPanel3.openFolder"));

    public ExportConfigurationVisualPanel3() {
        super(new GridBagLayout());
        JButton browse = new JButton(text("ExportConfigurationVisualPanel3.browse"));
        browse.addActionListener(e -> {
            // The chooser opens at the folder currently typed and accepts folders only. Cancelling
            // leaves the field as it was.
            JFileChooser chooser = new JFileChooser(txtDestination.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                txtDestination.setText(chooser.getSelectedFile().getPath());
            }
        });
        row(0, new JLabel(text("ExportConfigurationVisualPanel3.destination")), txtDestination, browse);
        row(1, new JLabel(text("ExportConfigurationVisualPanel3.fileName")), txtFileName, lblFileType);
        // A null argument leaves that grid cell empty.
        row(2, chkPassword, txtPassword, null);
        row(3, chkOpenFolder, null, null);
        txtFileName.getDocument().addDocumentListener(fire(PROP_CONFIGURATION_NAME));
        txtPassword.getDocument().addDocumentListener(fire(PROP_PASSWORD_LENGTH));
        chkPassword.addActionListener(e -> {
            // The field is enabled only while the box is checked. The toggle fires so listeners
            // re-check the password.
            txtPassword.setEnabled(chkPassword.isSelected());
            firePropertyChange(PROP_PASSWORD_LENGTH, null, chkPassword.isSelected());
        });
    }

    private static String text(String key) {
        return NbBundle.getMessage(ExportConfigurationVisualPanel3.class, key);
    }

    /**
     * gridx is left relative, so each component added with these constraints lands in the next
     * column of row y. The field stretches with weightx 1. The trailing component gets its fill
     * and weight reset because the same constraints object is reused.
     */
    private void row(int y, JComponent label, JComponent field, JComponent after) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        add(label, c);
        if (field != null) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(field, c);
        }
        if (after != null) {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            add(after, c);
        }
    }

    /**
     * The old value is always null, so PropertyChangeSupport fires on every edit even when the
     * length repeats; typing ab fires 1 then 2. changedUpdate only reports attribute changes,
     * which leave the text as it is.
     */
    private DocumentListener fire(String property) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                firePropertyChange(property, null, e.getDocument().getLength());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange(property, null, e.getDocument().getLength());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        };
    }

    @Override
    public String getName() {
        return text("ExportConfigurationVisualPanel3.stepName");
    }

    public String getDestinationPath() {
        return txtDestination.getText();
    }

    public void setDestinationPath(String path) {
        txtDestination.setText(path);
    }

    public void setFileType(String type) {
        lblFileType.setText(type);
    }

    public String getFileName() {
        return txtFileName.getText();
    }

    public void setFileName(String name) {
        txtFileName.setText(name);
    }

    public boolean isPasswordSelected() {
        return chkPassword.isSelected();
    }

    public void setPasswordSelected(boolean selected) {
        chkPassword.setSelected(selected);
        // setSelected fires no action event, so the field's enabled state is set here directly,
        // and no property change is fired either.
        txtPassword.setEnabled(selected);
    }

    public char[] getPassword() {
        // JPasswordField returns a new array on each call, which the caller may clear after use.
        return txtPassword.getPassword();
    }

    public void setPassword(char[] password) {
        // The password must not be null, since String.valueOf on a null array throws.
        txtPassword.setText(String.valueOf(password));
    }

    public boolean isAutoOpenFolder() {
        return chkOpenFolder.isSelected();
    }
}
