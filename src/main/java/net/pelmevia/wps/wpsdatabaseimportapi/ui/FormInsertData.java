/*
 * The form of the parameter-database import (Tools > Import Parameter Database): the product, the
 * firmware version to add, the version it is seeded from and the parameter XML file. Import hands
 * them to PublisherController.execute, which checks them and copies the file into the user's copy
 * of the device catalogue; the form closes when the import is done.
 */
package net.pelmevia.wps.wpsdatabaseimportapi.ui;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.pelmevia.wps.wpsdatabaseimportapi.PublisherController;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle;

public class FormInsertData extends JPanel {

    /**
     * The controller supplies the products and versions shown here and runs the import.
     */
    private final PublisherController controller = new PublisherController();
    private final JComboBox<String> cmbProduct = new JComboBox<>();
    private final JTextField txtVersion = new JTextField(8);
    private final JComboBox<String> cmbBaseVersion = new JComboBox<>();
    private final JLabel lblInstalled = new JLabel(" ");
    private final JTextField txtXml = new JTextField(28);
    private final JButton btnImport = new JButton(text("FormInsertData.btnImport.text"));
    private Dialog dialog;

    public FormInsertData() {
        super(new GridBagLayout());
        // The product keys go through a TreeSet, so the combo lists them in sorted order whatever
        // the map's order; this model is set once, when the form is built.
        cmbProduct.setModel(new DefaultComboBoxModel<>(new TreeSet<String>(controller.getProducts().keySet()).toArray(new String[0])));
        cmbProduct.addActionListener(e -> updateVersions());
        JButton btnBrowse = new JButton(text("FormInsertData.btnBrowse.text"));
        btnBrowse.addActionListener(e -> browse());
        // Import passes, in this order, the product, the trimmed XML path, the trimmed new version
        // and the base version to execute.
        btnImport.addActionListener(e -> {
            // An empty base-version list has no selection, and it is sent as "" rather than null.
            String base = cmbBaseVersion.getSelectedItem() == null ? "" : cmbBaseVersion.getSelectedItem().toString();
            if (controller.execute(String.valueOf(cmbProduct.getSelectedItem()), txtXml.getText().trim(), txtVersion.getText().trim(), base)) {
                // The dialog field is set by Open before the dialog is shown, so it is available
                // by the time Import can be clicked.
                dialog.dispose();
            } else {
                // On failure the form stays open and the base-version list and the
                // installed-versions label are read again from the controller.
                updateVersions();
            }
        });
        // Rows 0 to 4 each put a label in column 0 and a field in column 1; only the XML row adds
        // a Browse button in column 2.
        row(0, "FormInsertData.lblProduct.text", cmbProduct, null);
        row(1, "FormInsertData.lblVersion.text", txtVersion, null);
        row(2, "FormInsertData.lblBaseVersion.text", cmbBaseVersion, null);
        row(3, "FormInsertData.lblInstalled.text", lblInstalled, null);
        row(4, "FormInsertData.lblXml.text", txtXml, btnBrowse);
        // Import goes alone on row 5, under Browse in column 2, with a larger top inset to set it
        // apart from the fields.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 5;
        c.gridx = 2;
        c.insets = new Insets(8, 4, 4, 4);
        add(btnImport, c);
        // With no products at all, no product can be selected, so Import stays disabled.
        btnImport.setEnabled(cmbProduct.getItemCount() > 0);
        // A DefaultComboBoxModel made from a non-empty array selects its first item, so this fills
        // the other fields for the first product.
        updateVersions();
    }

    /**
     * Texts come from the package's resource bundle via NbBundle.
     */
    private static String text(String key) {
        return NbBundle.getMessage(FormInsertData.class, key);
    }

    /**
     * A single constraints object is reused: the field takes weightx 1 and so gets all the spare
     * width, while the extra component takes weightx 0; fill stays HORIZONTAL for the extra
     * component as well.
     */
    private void row(int y, String label, JComponent field, JComponent extra) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(text(label)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        if (extra != null) {
            c.gridx = 2;
            c.weightx = 0;
            add(extra, c);
        }
    }

    private void updateVersions() {
        Object product = cmbProduct.getSelectedItem();
        cmbBaseVersion.setModel(new DefaultComboBoxModel<>(product == null ? new String[0] : controller.getAllValidVersion(product.toString())));
        // The trailing space keeps the label from having empty text, which would give it no
        // height.
        lblInstalled.setText(product == null ? " " : controller.getInstalledVersions(product.toString()) + " ");
    }

    private void browse() {
        // The chooser opens in the folder of the path already typed; with no path, or a path with
        // no parent, it gets null and opens in the default directory.
        JFileChooser chooser = new JFileChooser(txtXml.getText().isEmpty() ? null : new File(txtXml.getText()).getParentFile());
        chooser.setFileFilter(new FileNameExtensionFilter("XML", "xml"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            txtXml.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Registered in the Tools menu at position 120, with its name taken from the bundle key
     * CTL_FormInsertData.
     */
    @ActionID(category = "Tools", id = "net.pelmevia.wps.wpsdatabaseimportapi.ui.FormInsertData.Open")
    @ActionRegistration(displayName = "#CTL_FormInsertData")
    @ActionReference(path = "Menu/Tools", position = 120)
    public static final class Open implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            FormInsertData form = new FormInsertData();
            // The modal descriptor offers only Cancel, because Import is a button inside the form.
            DialogDescriptor descriptor = new DialogDescriptor(form, text("import_title"), true,
                    new Object[]{DialogDescriptor.CANCEL_OPTION}, null, DialogDescriptor.DEFAULT_ALIGN, null, null);
            // The dialog is stored on the form before setVisible, because setVisible blocks on a
            // modal dialog until it closes, and the Import handler needs the dialog to dispose it.
            form.dialog = DialogDisplayer.getDefault().createDialog(descriptor);
            form.dialog.setVisible(true);
        }
    }
}
