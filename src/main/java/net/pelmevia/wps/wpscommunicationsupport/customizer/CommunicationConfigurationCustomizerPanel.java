/*
 * Form of the gateway connection settings: the connection type that the gateway uses towards the
 * device (TCP or serial), the gateway's host and Modbus TCP port, the serial pane with the baud
 * rate (enabled for serial only), a device choice and a status line. The identification it gives
 * is the device picked in the choice. Every edit, pick or change of type is passed on to the
 * listener given at creation.
 */
package net.pelmevia.wps.wpscommunicationsupport.customizer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * A Swing form that holds the gateway link settings for GatewayConnectionClient. Its getters trim
 * the text, and each of its edits goes to a single listener, including those of the nested serial
 * pane.
 */
public class CommunicationConfigurationCustomizerPanel extends javax.swing.JPanel {

    /**
     * Values that getConnection returns and setConnection accepts; GatewayConnectionClient stores
     * them in the preferences, with CONNECTION_TCP as the default.
     */
    public static final String CONNECTION_TCP = "TCP";
    public static final String CONNECTION_SERIAL = "SERIAL";

    /**
     * Receives every change of this form and of the serial pane, which gets the same listener when
     * it is created.
     */
    private final ChangeListener listener;

    /**
     * Creates new form CommunicationConfigurationCustomizerPanel
     */
    public CommunicationConfigurationCustomizerPanel(ChangeListener listener) {
        // Must be set before initComponents, because initComponents hands the listener to the
        // SerialConfigurationPanel; read any earlier, the final field would still be null.
        this.listener = listener;
        initComponents();
        // One listener serves both text fields and turns every kind of document change into a
        // change event. setText counts as well, so loading a stored host into a field that already
        // holds text fires a removal and then an insertion: two events for one call.
        DocumentListener documentListener = new DocumentListener() {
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
        // Added after initComponents, so the creation of the empty fields fires nothing; only
        // later edits and setHost or setPort calls do.
        txtHost.getDocument().addDocumentListener(documentListener);
        txtPort.getDocument().addDocumentListener(documentListener);
        // The serial pane follows the connection type.
        rbSerial.addItemListener(evt -> {
            // The item listener fires both when serial is selected and when the ButtonGroup
            // deselects it in favour of TCP, so watching rbSerial alone keeps the pane's enabled
            // state right in both directions.
            serialPane.setEnabled(rbSerial.isSelected());
            fireChange();
        });
        // TCP is selected inside initComponents, before the item listener exists, so that starting
        // state gives no event and the pane is disabled here by hand.
        serialPane.setEnabled(false);
        // Each pick in the device choice counts as an edit.
        cbDevice.addActionListener(evt -> fireChange());
    }

    /**
     * The step name shown by a wizard.
     */
    @Override
    public String getName() {
        // Overrides Component.getName, so the text comes from the bundle on each call and setName
        // has no effect on what is returned.
        return NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.name");
    }

    /**
     * The panel is the event source; GatewayConnectionClient builds a new event with itself as
     * source before telling its own listeners.
     */
    private void fireChange() {
        listener.stateChanged(new ChangeEvent(this));
    }

    public String getHost() {
        // Trimmed, so a host typed with spaces around it passes the host check and is stored
        // without them; a field of blanks alone gives an empty string, which fails that check.
        return txtHost.getText().trim();
    }

    public void setHost(String host) {
        // Fires the document listener, so loading settings notifies the change listener as if the
        // user had typed.
        txtHost.setText(host);
    }

    public String getPort() {
        // Also trimmed: " 502 " is read as "502". No number check happens here;
        // GatewayConnectionClient.isValid does it.
        return txtPort.getText().trim();
    }

    public void setPort(String port) {
        txtPort.setText(port);
    }

    /**
     * @return CONNECTION_SERIAL or CONNECTION_TCP
     */
    public String getConnection() {
        // Read only from rbSerial: with the two radios in one group, not serial means TCP.
        return rbSerial.isSelected() ? CONNECTION_SERIAL : CONNECTION_TCP;
    }

    /**
     * Any value other than CONNECTION_SERIAL selects TCP.
     */
    public void setConnection(String connection) {
        // Null or any unknown stored value selects TCP; a change of selection reaches the item
        // listener, which enables or disables the serial pane.
        if (CONNECTION_SERIAL.equals(connection)) {
            rbSerial.setSelected(true);
        } else {
            rbTcp.setSelected(true);
        }
    }

    /**
     * The client reads and sets the baud rate directly through this pane.
     */
    public SerialConfigurationPanel getSerialPane() {
        return serialPane;
    }

    /**
     * Replaces the whole list. A DefaultComboBoxModel built from a non-empty array starts with its
     * first entry selected, so a blank first entry leaves no device picked.
     */
    public void setDevices(String[] devices) {
        cbDevice.setModel(new javax.swing.DefaultComboBoxModel<>(devices));
    }

    /**
     * The label is dimmed along with the choice; the current pick and getIdentification are not
     * affected.
     */
    public void setDeviceSelectionEnabled(boolean enabled) {
        lblDevice.setEnabled(enabled);
        cbDevice.setEnabled(enabled);
    }

    public void setStatus(String status) {
        // An empty string clears the line; the layout keeps its 20 pixel height either way.
        lblStatus.setText(status);
    }

    /**
     * Empty while no device is picked (the blank entry); else two entries, an empty one and the
     * device name at index 1.
     */
    public List<String> getIdentification() {
        List<String> identification = new ArrayList<>();
        // Null when the list is empty.
        Object device = cbDevice.getSelectedItem();
        // Worked example: picking "A" yields ["", "A"]; a blank pick or an empty list yields an
        // empty list.
        if (device != null && !device.toString().isEmpty()) {
            identification.add("");
            identification.add(device.toString());
        }
        return identification;
    }

    /**
     * Builds the widgets, reads their texts from the bundle and lays them out; it attaches no
     * listeners to the fields, which the constructor does afterwards.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        connectionGroup = new javax.swing.ButtonGroup();
        lblConnection = new javax.swing.JLabel();
        rbTcp = new javax.swing.JRadioButton();
        rbSerial = new javax.swing.JRadioButton();
        lblHost = new javax.swing.JLabel();
        txtHost = new javax.swing.JTextField();
        lblPort = new javax.swing.JLabel();
        txtPort = new javax.swing.JTextField();
        // The serial pane is built with the panel's listener, so a baud rate pick goes straight to
        // it without passing through fireChange.
        serialPane = new SerialConfigurationPanel(listener);
        lblDevice = new javax.swing.JLabel();
        cbDevice = new javax.swing.JComboBox<>();
        lblStatus = new javax.swing.JLabel();

        lblConnection.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.lblConnection.text")); // NOI18N

        // The group makes TCP and serial exclusive, and getConnection relies on that.
        connectionGroup.add(rbTcp);
        // TCP is the starting choice, which matches the serial pane being disabled at start.
        rbTcp.setSelected(true);
        rbTcp.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.rbTcp.text")); // NOI18N

        connectionGroup.add(rbSerial);
        rbSerial.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.rbSerial.text")); // NOI18N

        // setLabelFor links each label to its field for accessibility and mnemonic focus.
        lblHost.setLabelFor(txtHost);
        lblHost.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.lblHost.text")); // NOI18N

        lblPort.setLabelFor(txtPort);
        lblPort.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.lblPort.text")); // NOI18N

        lblDevice.setLabelFor(cbDevice);
        lblDevice.setText(org.openide.util.NbBundle.getMessage(CommunicationConfigurationCustomizerPanel.class, "CommunicationConfigurationCustomizerPanel.lblDevice.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Labels take a fixed 110 pixel column; host and device stretch, the port stays narrow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblConnection, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbTcp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbSerial))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblHost, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtHost, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblPort, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtPort, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(serialPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cbDevice, 0, 200, Short.MAX_VALUE))
                    .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The status line keeps its height while empty and sits at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblConnection)
                    .addComponent(rbTcp)
                    .addComponent(rbSerial))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblHost)
                    .addComponent(txtHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPort)
                    .addComponent(txtPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(serialPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDevice)
                    .addComponent(cbDevice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JComboBox<String> cbDevice;
    /**
     * Keeps rbTcp and rbSerial mutually exclusive.
     */
    private javax.swing.ButtonGroup connectionGroup;
    private javax.swing.JLabel lblConnection;
    private javax.swing.JLabel lblDevice;
    private javax.swing.JLabel lblHost;
    private javax.swing.JLabel lblPort;
    /**
     * Shows the message that setStatus receives from validation.
     */
    private javax.swing.JLabel lblStatus;
    private javax.swing.JRadioButton rbSerial;
    private javax.swing.JRadioButton rbTcp;
    /**
     * Created in initComponents with the shared listener, not with a no-argument constructor.
     */
    private SerialConfigurationPanel serialPane;
    private javax.swing.JTextField txtHost;
    private javax.swing.JTextField txtPort;
    // End of variables declaration
}
