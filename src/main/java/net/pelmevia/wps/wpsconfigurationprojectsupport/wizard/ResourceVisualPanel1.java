/*
 * Form of the first step of the new configuration and new resource wizard: the folder in which
 * the configuration lies, the configuration's name, the new resource's name, and whether the
 * resource is made for a device or from an application template. Every edit is reported as a
 * property change "PropChanged" so that the wizard panel checks the input again.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Text edits and radio clicks both end in firePropertyChange(PROP_CHANGED, ...), so a single
 * listener on that name sees every user change.
 */
public class ResourceVisualPanel1 extends JPanel implements DocumentListener {

    /**
     * Fired with a null old value, so every event is delivered; the new value is the chosen type
     * String after a radio click and the edited Document after typing, which lets a listener tell
     * the two apart.
     */
    public static final String PROP_CHANGED = "PropChanged";

    private final JTextField txtPath = new JTextField();
    private final JButton btnBrowse = new JButton();
    private final JTextField txtConfiguration = new JTextField();
    private final JTextField txtResource = new JTextField();
    private final JRadioButton rbResource = new JRadioButton();
    private final JRadioButton rbApplication = new JRadioButton();

    public ResourceVisualPanel1() {
        setName(NbBundle.getMessage(ResourceVisualPanel1.class, "ResourceVisualPanel1.name"));
        setLayout(new GridBagLayout());
        addRow(0, "ResourceVisualPanel1.lblPath.text", txtPath, btnBrowse);
        addRow(1, "ResourceVisualPanel1.lblConfiguration.text", txtConfiguration, null);
        addRow(2, "ResourceVisualPanel1.lblResource.text", txtResource, null);
        Mnemonics.setLocalizedText(btnBrowse, NbBundle.getMessage(ResourceVisualPanel1.class, "ResourceVisualPanel1.btnBrowse.text"));
        Mnemonics.setLocalizedText(rbResource, NbBundle.getMessage(ResourceVisualPanel1.class, "ResourceVisualPanel1.rbResource.text"));
        Mnemonics.setLocalizedText(rbApplication, NbBundle.getMessage(ResourceVisualPanel1.class, "ResourceVisualPanel1.rbApplication.text"));
        ButtonGroup group = new ButtonGroup();
        group.add(rbResource);
        group.add(rbApplication);
        // A new form starts as a device resource, so getResourceType returns TYPE_RSC until the
        // user clicks the other button.
        rbResource.setSelected(true);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        // The larger top inset of 12 sets the radio pair apart from the three text rows above it.
        c.insets = new Insets(12, 6, 0, 6);
        c.gridy = 3;
        add(rbResource, c);
        c.insets = new Insets(2, 6, 0, 6);
        c.gridy = 4;
        // The last row takes all spare height with weighty 1 and anchors north-west, so the form
        // stays packed at the top of a taller wizard.
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(rbApplication, c);

        // Edits to any of the three fields, whether typed or made through the setters, are
        // reported.
        txtPath.getDocument().addDocumentListener(this);
        txtConfiguration.getDocument().addDocumentListener(this);
        txtResource.getDocument().addDocumentListener(this);
        rbResource.addActionListener(e -> firePropertyChange(PROP_CHANGED, null, ResourceWizardDescriptor.TYPE_RSC));
        rbApplication.addActionListener(e -> firePropertyChange(PROP_CHANGED, null, ResourceWizardDescriptor.TYPE_APP));
        btnBrowse.addActionListener(e -> {
            // The chooser opens at the folder typed so far and accepts folders only.
            JFileChooser chooser = new JFileChooser(getPath());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Setting the text fires the document listener, so a browsed folder is reported
                // like a typed one.
                txtPath.setText(chooser.getSelectedFile().getPath());
            }
        });
    }

    /**
     * Lays out one row: the label in column 0, the field in column 1 taking the spare width, and
     * the optional button in column 2 at its own width.
     */
    private void addRow(int row, String labelKey, JTextField field, JButton button) {
        JLabel label = new JLabel();
        Mnemonics.setLocalizedText(label, NbBundle.getMessage(ResourceVisualPanel1.class, labelKey));
        // Ties the label's mnemonic to the field.
        label.setLabelFor(field);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(6, 6, 0, 6);
        add(label, c);
        // The same constraints are reused, so the row and insets carry over to the field and the
        // button.
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
        if (button != null) {
            c.gridx = 2;
            c.weightx = 0;
            add(button, c);
        }
    }

    public String getPath() {
        return txtPath.getText();
    }

    public void setPath(String path) {
        txtPath.setText(path);
    }

    public String getCfgName() {
        return txtConfiguration.getText();
    }

    public void setCfgName(String name) {
        txtConfiguration.setText(name);
    }

    public String getResourceName() {
        return txtResource.getText();
    }

    public void setResourceName(String name) {
        txtResource.setText(name);
    }

    /**
     * An existing configuration keeps its folder and name.
     */
    public void setConfigurationEditable(boolean editable) {
        // Non-editable fields still show their text; the browse button is disabled because it
        // would set the path anyway.
        txtPath.setEditable(editable);
        btnBrowse.setEnabled(editable);
        txtConfiguration.setEditable(editable);
    }

    public String getResourceType() {
        return rbApplication.isSelected() ? ResourceWizardDescriptor.TYPE_APP : ResourceWizardDescriptor.TYPE_RSC;
    }

    /**
     * Any value other than TYPE_APP, null included, selects the device button; setSelected fires
     * no action event, so this is not reported as PROP_CHANGED.
     */
    public void setResourceType(String type) {
        rbApplication.setSelected(ResourceWizardDescriptor.TYPE_APP.equals(type));
        rbResource.setSelected(!ResourceWizardDescriptor.TYPE_APP.equals(type));
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        firePropertyChange(PROP_CHANGED, null, e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        firePropertyChange(PROP_CHANGED, null, e.getDocument());
    }

    /**
     * Attribute changes leave the text as it is, so they are not reported.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

}
