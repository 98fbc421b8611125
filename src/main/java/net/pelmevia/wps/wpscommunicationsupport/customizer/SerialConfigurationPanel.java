/*
 * Serial part of the communication customizer: the baud rate the gateway uses on the serial line
 * to the device, chosen from the usual Modbus RTU rates. Enabling or disabling the pane does the
 * same to its label and choice, and each new choice is passed on to the listener given at
 * creation.
 */
package net.pelmevia.wps.wpscommunicationsupport.customizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SerialConfigurationPanel extends javax.swing.JPanel {

    private static final Integer[] BAUDRATES = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    private final ChangeListener listener;

    /**
     * Creates new form SerialConfigurationPanel
     */
    public SerialConfigurationPanel(ChangeListener listener) {
        this.listener = listener;
        initComponents();
    }

    public int getBaudrate() {
        return (Integer) cbBaudrate.getSelectedItem();
    }

    /**
     * A rate that is not in the list leaves the choice as it is.
     */
    public void setBaudrate(int baudrate) {
        cbBaudrate.setSelectedItem(baudrate);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        lblBaudrate.setEnabled(enabled);
        cbBaudrate.setEnabled(enabled);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        lblBaudrate = new javax.swing.JLabel();
        cbBaudrate = new javax.swing.JComboBox<>();

        setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(SerialConfigurationPanel.class, "SerialConfigurationPanel.border.title"))); // NOI18N

        lblBaudrate.setLabelFor(cbBaudrate);
        lblBaudrate.setText(org.openide.util.NbBundle.getMessage(SerialConfigurationPanel.class, "SerialConfigurationPanel.lblBaudrate.text")); // NOI18N

        // 19200 is the default rate of Modbus RTU.
        cbBaudrate.setModel(new javax.swing.DefaultComboBoxModel<>(BAUDRATES));
        cbBaudrate.setSelectedItem(19200);
        cbBaudrate.addActionListener(evt -> listener.stateChanged(new ChangeEvent(this)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblBaudrate, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cbBaudrate, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblBaudrate)
                    .addComponent(cbBaudrate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JComboBox<Integer> cbBaudrate;
    private javax.swing.JLabel lblBaudrate;
    // End of variables declaration
}
