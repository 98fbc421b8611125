/*
 * The form of Create Archive Files: application name, device, voltage and current (written into
 * the names when the box is checked), versions and output folder, with the two file names made
 * from them and a message line. A change of any field the names are made from fires
 * "PropUpdateOutput", which CreateSapFilesController answers by checking the form and renaming.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * Callers read and write the form only through the getters and setters below. A setter on any
 * field the names are made from also fires PropUpdateOutput through that field's document
 * listener, just as typing would.
 */
public class CreateSapFilesPanel extends JPanel {

    private final JTextField txtApplicationName = new JTextField(24);
    private final JTextField txtDevice = new JTextField(24);
    /**
     * The box enables voltage and current and fires once when clicked. Its action listener does
     * not run when the selection is changed from code.
     */
    private final JCheckBox chkCurrentAndVoltage = new JCheckBox(text("CreateSapFilesPanel.chkCurrentAndVoltage.text"));
    private final JTextField txtVoltage = new JTextField(24);
    private final JTextField txtCurrent = new JTextField(24);
    private final JTextField txtApplicationVersion = new JTextField(24);
    private final JTextField txtParameterVersion = new JTextField(24);
    private final JTextField txtOutputFolder = new JTextField(24);
    /**
     * The two filename fields are read-only and have no document listener. The controller can
     * therefore set them while it renames without firing another PropUpdateOutput, which would
     * otherwise start the check again.
     */
    private final JTextField txtApplicationFilename = new JTextField(24);
    private final JTextField txtParameterFilename = new JTextField(24);
    /**
     * The label starts as a single space so that its row keeps the height of one line of text
     * while no message is shown.
     */
    private final JLabel lblMessage = new JLabel(" ");
    /**
     * This is the next GridBag row for the private add helper. Each call takes one row, so the
     * order of the add calls in the constructor is the order of the rows on screen.
     */
    private int row;

    public CreateSapFilesPanel() {
        super(new GridBagLayout());
        // The device cannot be typed in, but its document is still listened to below. A call to
        // setDevice therefore fires PropUpdateOutput like any edited field.
        txtDevice.setEditable(false);
        txtApplicationFilename.setEditable(false);
        txtParameterFilename.setEditable(false);
        lblMessage.setForeground(Color.RED);
        JButton btnBrowse = new JButton(text("CreateSapFilesPanel.btnBrowse.text"));
        btnBrowse.addActionListener(e -> {
            // The chooser opens at the folder currently in the field. On approval the chosen path
            // is written into that field, and its document listener then fires PropUpdateOutput.
            JFileChooser chooser = new JFileChooser(txtOutputFolder.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                txtOutputFolder.setText(chooser.getSelectedFile().getPath());
            }
        });
        add("CreateSapFilesPanel.lblApplicationName.text", txtApplicationName, null);
        add("CreateSapFilesPanel.lblDevice.text", txtDevice, null);
        // With a null label, column 0 of this row stays empty and the check box lines up with the
        // fields in column 1.
        add(null, chkCurrentAndVoltage, null);
        add("CreateSapFilesPanel.lblVoltage.text", txtVoltage, null);
        add("CreateSapFilesPanel.lblCurrent.text", txtCurrent, null);
        add("CreateSapFilesPanel.lblApplicationVersion.text", txtApplicationVersion, null);
        add("CreateSapFilesPanel.lblParameterVersion.text", txtParameterVersion, null);
        add("CreateSapFilesPanel.lblOutputFolder.text", txtOutputFolder, btnBrowse);
        add("CreateSapFilesPanel.lblApplicationFilename.text", txtApplicationFilename, null);
        add("CreateSapFilesPanel.lblParameterFilename.text", txtParameterFilename, null);
        add(null, lblMessage, null);
        // One listener serves every field the names are made from. Old and new values are both
        // null, and Component.firePropertyChange drops an event only when both are non-null and
        // equal, so every edit reaches the listeners. A setter that replaces non-empty text with
        // other text fires twice: once for the removal, while the field is empty, and once for the
        // insertion. The handler must accept that empty state in between.
        DocumentListener update = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                firePropertyChange("PropUpdateOutput", null, null);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange("PropUpdateOutput", null, null);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                firePropertyChange("PropUpdateOutput", null, null);
            }
        };
        for (JTextField field : new JTextField[]{txtApplicationName, txtDevice, txtVoltage, txtCurrent,
            txtApplicationVersion, txtParameterVersion, txtOutputFolder}) {
            field.getDocument().addDocumentListener(update);
        }
        // Both fields follow the box together. The event fires even though no text changed,
        // because the names change with the box.
        chkCurrentAndVoltage.addActionListener(e -> {
            txtVoltage.setEnabled(chkCurrentAndVoltage.isSelected());
            txtCurrent.setEnabled(chkCurrentAndVoltage.isSelected());
            firePropertyChange("PropUpdateOutput", null, null);
        });
        // Matches the unchecked box at the start. Without this, both fields would stay editable
        // until the first click.
        txtVoltage.setEnabled(false);
        txtCurrent.setEnabled(false);
    }

    private static String text(String key) {
        return NbBundle.getMessage(CreateSapFilesPanel.class, key);
    }

    /**
     * The label keeps gridx RELATIVE, which puts it in column 0. The field goes to column 1 and
     * takes all extra width. An optional extra component, such as the browse button, goes to
     * column 2.
     */
    private void add(String label, JComponent field, JComponent extra) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.insets = new Insets(3, 4, 3, 4);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            add(new JLabel(text(label)), c);
        }
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        if (extra != null) {
            c.gridx = 2;
            // A weight of 0 keeps the extra component at its preferred width, so only the field
            // grows.
            c.weightx = 0;
            add(extra, c);
        }
    }

    public String getApplicationName() {
        return txtApplicationName.getText();
    }

    public void setApplicationName(String name) {
        txtApplicationName.setText(name);
    }

    public String getDevice() {
        return txtDevice.getText();
    }

    public void setDevice(String device) {
        txtDevice.setText(device);
    }

    public String getVoltage() {
        return txtVoltage.getText();
    }

    public void setVoltage(String voltage) {
        txtVoltage.setText(voltage);
    }

    public String getCurrent() {
        return txtCurrent.getText();
    }

    public void setCurrent(String current) {
        txtCurrent.setText(current);
    }

    public String getOutputFolder() {
        return txtOutputFolder.getText();
    }

    public void setOutputFolder(String folder) {
        txtOutputFolder.setText(folder);
    }

    public String getApplicationVersion() {
        return txtApplicationVersion.getText();
    }

    public void setApplicationVersion(String version) {
        txtApplicationVersion.setText(version);
    }

    public String getParameterVersion() {
        return txtParameterVersion.getText();
    }

    public void setParameterVersion(String version) {
        txtParameterVersion.setText(version);
    }

    public String getApplicationFilename() {
        return txtApplicationFilename.getText();
    }

    public void setApplicationFilename(String name) {
        txtApplicationFilename.setText(name);
    }

    public String getParameterFilename() {
        return txtParameterFilename.getText();
    }

    public void setParameterFilename(String name) {
        txtParameterFilename.setText(name);
    }

    /**
     * This is the state of the check box only. The voltage and current getters return the field
     * text even while those fields are disabled.
     */
    public boolean isCurrenteAndVoltageSelected() {
        return chkCurrentAndVoltage.isSelected();
    }

    public void setMessage(String message) {
        // An empty message is shown as a single space, so the message row keeps its height.
        lblMessage.setText(message.isEmpty() ? " " : message);
    }
}
