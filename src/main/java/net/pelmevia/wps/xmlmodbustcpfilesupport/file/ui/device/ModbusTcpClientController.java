/*
 * The settings of one Modbus TCP client (a folder under the resource's devices folder): whether
 * the client is enabled and its cycle in milliseconds, kept in the folder's client.properties.
 * Its panel refuses a cycle that is not a whole number above zero.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.device;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.xmlmodbustcpapi.ModbusTcpClientProvider;

import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ModbusTcpClientController implements ModbusTcpClientProvider {

    static final String FILE = "client.properties";
    private static final String DEFAULT_CYCLE = "100";

    private final FileObject clientFolder;
    private final ChangeSupport support = new ChangeSupport(this);
    private Properties model;
    private JPanel panel;
    private JCheckBox enabled;
    private JTextField cycle;

    public ModbusTcpClientController(FileObject clientFolder) {
        this.clientFolder = clientFolder;
    }

    @Override
    public Properties getClientModel() {
        // The model is built once and then shared by the panel, store and save; the defaults are
        // set before the file is loaded so that keys the file lacks keep them, e.g. a file holding
        // only the cycle as 250 gives enabled true and cycle 250, and a read failure leaves the
        // defaults plus whatever was read.
        if (model == null) {
            model = new Properties();
            model.setProperty(PROP_CLIENT_ENABLED, Boolean.TRUE.toString());
            model.setProperty(PROP_CLIENT_CYCLE, DEFAULT_CYCLE);
            FileObject file = clientFolder.getFileObject(FILE);
            if (file != null) {
                try (InputStream in = file.getInputStream()) {
                    model.load(in);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return model;
    }

    /**
     * The panel, filled from the client's settings each time it is asked for.
     */
    public JComponent getComponent() {
        if (panel == null) {
            enabled = new JCheckBox(NbBundle.getMessage(ModbusTcpClientController.class, "ModbusTcpClientController.enabled"));
            cycle = new JTextField(8);
            // Each edit of the cycle text fires a change, so listeners can call isValid again
            // while the user types.
            cycle.getDocument().addDocumentListener(new DocumentListener() {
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
            panel = new JPanel(new GridLayout(2, 2, 8, 4));
            panel.add(new JLabel(NbBundle.getMessage(ModbusTcpClientController.class, "ModbusTcpClientController.client", clientFolder.getName())));
            panel.add(enabled);
            panel.add(new JLabel(NbBundle.getMessage(ModbusTcpClientController.class, "ModbusTcpClientController.cycle")));
            panel.add(cycle);
        }
        // The widgets are refilled from the model on every call, so edits not yet stored are
        // replaced; setting the text also fires the document listener.
        enabled.setSelected(Boolean.parseBoolean(getClientModel().getProperty(PROP_CLIENT_ENABLED)));
        cycle.setText(getClientModel().getProperty(PROP_CLIENT_CYCLE));
        return panel;
    }

    public boolean isValid() {
        try {
            // A null cycle means the panel was never built, so there is nothing to refuse;
            // otherwise " 250 " passes after trimming, while "0" and "-5" fail, and empty text,
            // letters or a number beyond int range throw NumberFormatException and fail.
            return cycle == null || Integer.parseInt(cycle.getText().trim()) > 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public void addChangeListener(ChangeListener listener) {
        support.addChangeListener(listener);
    }

    /**
     * Needs getComponent to have run, since enabled and cycle stay null until then; it changes
     * only the model, and save writes it.
     */
    public void store() {
        getClientModel().setProperty(PROP_CLIENT_ENABLED, Boolean.toString(enabled.isSelected()));
        getClientModel().setProperty(PROP_CLIENT_CYCLE, cycle.getText().trim());
    }

    /**
     * The whole model is written, defaults included, and the file is created when the folder lacks
     * it; an IOException is printed, not thrown to the caller.
     */
    public void save() {
        try {
            FileObject file = clientFolder.getFileObject(FILE);
            if (file == null) {
                file = clientFolder.createData(FILE);
            }
            try (OutputStream out = file.getOutputStream()) {
                getClientModel().store(out, null);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
