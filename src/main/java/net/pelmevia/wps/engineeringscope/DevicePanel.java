/*
 * Swing form where the user picks a device name and version, types a network address and moves
 * variables between an available-variables table and a selected-variables table. The panel never
 * edits the tables itself: the add and remove buttons only publish the ID of the highlighted row
 * as a property change, and any change to the models is left to the listener. Every input change
 * runs isDone, which refreshes the button states and republishes whether the form is complete.
 * Combo selections also fire their own properties. Passing a Device at construction fills in that
 * device and locks its name and version, while passing null leaves the device combo open for
 * setDeviceOptions to fill.
 */
package net.pelmevia.wps.engineeringscope;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is its own listener: the constructor registers it on both buttons, both combo boxes
 * and the address field's document, so each callback below tells sources apart by comparing
 * e.getSource().
 */
@SuppressWarnings({"ResultOfObjectAllocationIgnored", "UseOfObsoleteCollectionType"})
public final class DevicePanel extends JPanel implements ActionListener, ItemListener, DocumentListener {
    public static final int STANDARD_PORT = 63000;
    
    // Property names fired through the panel's PropertyChangeSupport; outside listeners subscribe
    // by these strings, so renaming a value breaks them without a compile error.
    public static final String PROP_DEVICE_ADD_CHANNEL                  = "deviceAddChannel";
    public static final String PROP_DEVICE_REMOVE_CHANNEL               = "deviceRemoveChannel";
    public static final String PROP_DEVICE_SELECTED                     = "deviceSelected";
    public static final String PROP_VERSION_SELECTED                    = "versionSelected";
    public static final String PROP_DEVICE_IS_VALID                     = "deviceIsValid";
    
    // Upper bound on rows in the selected-variables table; isDone disables the add button once the
    // count reaches it, e.g. with 4 and four selected rows the button is disabled.
    private final int maxDeviceChannels;
    // Highlighted row of the available table as a view index, or -1 when nothing is selected;
    // JTable.getValueAt also takes view indices, so the pair stays consistent while the table is
    // sorted.
    private int variableSelectedRow;
    // Highlighted view row of the selected-variables table, or -1 when nothing is selected.
    private int selectedVariableSelectedRow;
    // Sort keys of the available table, captured by getTableVariableModel and reapplied by
    // updateTablePreferredWidth so the user's sort survives; setTableSort seeds it with ascending
    // ID when it is empty.
    private final List<RowSorter.SortKey> variablesSortKey;

    public DevicePanel(int maxDeviceChannels, Device device) {
        this.maxDeviceChannels            = maxDeviceChannels;
        
        // Must run first: it creates every Swing field that the following lines dereference.
        this.initComponents();
        
        // Listeners are attached before setupInitialComponents, so prefilling an existing Device
        // already triggers isDone and item events; no outside property listener can be registered
        // before the constructor returns, so those early events reach nobody.
        this.jButtonAdd.addActionListener(this);
        this.jButtonRemove.addActionListener(this);
        this.jComboBoxDevice.addItemListener(this);
        this.jComboBoxVersions.addItemListener(this);
        this.jTextFieldIpAddress.getDocument().addDocumentListener(this);
        
        // -1 means no selection; the add and remove handlers fire nothing while the value stays
        // negative.
        this.variableSelectedRow = -1;
        this.selectedVariableSelectedRow = -1;
        
        // Replaces the placeholder DefaultTableModel from initComponents; only this table gets a
        // row sorter, which getTableVariableModel, setTableSort and updateTablePreferredWidth call
        // without a null check.
        this.jTableVariables.setModel(new DeviceTableModel());
        this.jTableVariables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jTableVariables.setAutoCreateRowSorter(true);
        // getSelectedRow returns -1 when the selection is cleared, so the stored row drops back to
        // "no selection" as well.
        this.jTableVariables.getSelectionModel().addListSelectionListener((e) -> {
            this.variableSelectedRow = this.jTableVariables.getSelectedRow();
        });
        
        this.jTableSelectedVariables.setModel(new DeviceTableModel());
        this.jTableSelectedVariables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jTableSelectedVariables.getSelectionModel().addListSelectionListener((e) -> {
            this.selectedVariableSelectedRow = this.jTableSelectedVariables.getSelectedRow();
        });
        // Has to exist before setupInitialComponents runs, because getTableVariableModel writes
        // into this list.
        this.variablesSortKey = new ArrayList<>();
        
        // Widths are applied after setModel, because installing a new model rebuilds the column
        // model and drops widths set on the old columns.
        this.updateTablePreferredWidth();
        this.setupInitialComponents(device);
    }

    // Gives the ID and variable columns of both tables preferred widths of 15 and 120 and, when
    // the available table has rows, reinstates the sort keys last captured by
    // getTableVariableModel.
    public void updateTablePreferredWidth(){
        this.jTableVariables.getColumnModel().getColumn(DeviceTableModel.DeviceTableColumns.ID.ordinal()).setPreferredWidth(15);
        this.jTableVariables.getColumnModel().getColumn(DeviceTableModel.DeviceTableColumns.VARIABLE.ordinal()).setPreferredWidth(120);

        this.jTableSelectedVariables.getColumnModel().getColumn(DeviceTableModel.DeviceTableColumns.ID.ordinal()).setPreferredWidth(15);
        this.jTableSelectedVariables.getColumnModel().getColumn(DeviceTableModel.DeviceTableColumns.VARIABLE.ordinal()).setPreferredWidth(120);
        
        // With an empty table the stored keys are kept unapplied, ready for when rows arrive.
        if(this.jTableVariables.getModel().getRowCount() > 0){
            this.jTableVariables.getRowSorter().setSortKeys(this.variablesSortKey);
        }
    }

    // With a Device, each of name and version becomes the single entry of a disabled combo, the
    // address is prefilled and both tables receive the device's lists. With null only the device
    // combo is enabled, and the version combo keeps its default state until
    // setDeviceVersionsOptions fills it.
    private void setupInitialComponents(Device device) {
        if(device == null){
            this.jComboBoxDevice.setEnabled(true);
        }else{
            this.jComboBoxDevice.setEnabled(false);
            this.jComboBoxVersions.setEnabled(false);
            // The first item added to an empty JComboBox becomes its selection, so these single
            // entries are also the selected device and version.
            this.addDeviceOption(device.getName());
            this.addDeviceVersion(device.getVersion());
            this.jTextFieldIpAddress.setText(device.getAddress());
            // Going through getTableVariableModel also snapshots the table's current sort keys,
            // which are still empty at this point.
            this.getTableVariableModel().addScopeVariableList(device.getVariableList());
            this.getTableSelectedVariableModel().addScopeVariableList(device.getSelectedVariableList());
        }
        // Publishes the starting validity; for a null device this is false because no version is
        // selected yet.
        this.isDone();
    }
    
    // Returns the raw field text without trimming, so an address with a surrounding space counts
    // as non-empty but fails both syntax checks in isDone.
    public String getDeviceAddress(){
        return this.jTextFieldIpAddress.getText();
    }

    // Returns the available-variables model and, as a side effect, copies the table's current sort
    // keys into variablesSortKey so updateTablePreferredWidth can put them back after the rows
    // change.
    public DeviceTableModel getTableVariableModel(){
        this.variablesSortKey.clear();
        this.variablesSortKey.addAll(this.jTableVariables.getRowSorter().getSortKeys());
        
        return (DeviceTableModel) this.jTableVariables.getModel();
    }

    // No sort keys are captured here, since this table has no row sorter.
    public DeviceTableModel getTableSelectedVariableModel(){
        return (DeviceTableModel) this.jTableSelectedVariables.getModel();
    }

    // Adds a blank entry followed by the given names. The blank goes first so it becomes the
    // initial selection and the form starts incomplete. Nothing is removed beforehand, so a second
    // call appends to the existing items. The version combo stays disabled until
    // setDeviceVersionsOptions supplies versions.
    public void setDeviceOptions(Set<String> devices){
        jComboBoxDevice.addItem("");
        
        devices.forEach((device) -> {
            this.addDeviceOption(device);
        });
        jComboBoxVersions.setEnabled(false);
    }    

    private void addDeviceOption(String device){
        this.jComboBoxDevice.addItem(device);
    }    
    
    // Returns the selected device name, or "" when the combo has no selection, so callers never
    // receive null.
    public String getDeviceSelected(){
        String device = "";
        
        if(jComboBoxDevice.getSelectedItem() != null){
            device = (String) jComboBoxDevice.getSelectedItem();
        }
        return device;
    }
    
    // Replaces the version choices with a blank entry plus the given list. The combo is enabled
    // only when at least one real version exists: ["1.0"] gives two items and enables it, while an
    // empty list leaves one item and disables it. Clearing and refilling the combo changes its
    // selection, so item events (and with them isDone and PROP_VERSION_SELECTED) can fire while
    // the list is rebuilt.
    public void setDeviceVersionsOptions(List<String> versions){
        this.jComboBoxVersions.removeAllItems();
        jComboBoxVersions.addItem("");

        versions.forEach((version) -> {
            this.addDeviceVersion(version);
        });
        
        this.jComboBoxVersions.setEnabled(this.jComboBoxVersions.getItemCount() > 1);
    }
    
    private void addDeviceVersion(String version){
        this.jComboBoxVersions.addItem(version);
    }    
    
    // Returns the chosen version, or "" if none; the blank placeholder also reads as "", which
    // isDone treats as no version chosen.
    public String getVersionSelected(){
        String version = "";

        if(jComboBoxVersions.getSelectedItem() != null){
            version = (String) jComboBoxVersions.getSelectedItem();
        }
        return version;
        
    }
    
    private void isDone(){
        // Add stays enabled below the channel limit and remove while at least one selected row
        // exists, independent of whether the form is complete.
        this.jButtonAdd.setEnabled(this.jTableSelectedVariables.getRowCount() < this.maxDeviceChannels);
        this.jButtonRemove.setEnabled(this.jTableSelectedVariables.getRowCount() > 0);
        
        boolean isDone = !this.getDeviceAddress().isEmpty() && 
                         !this.getVersionSelected().isEmpty() &&
                         this.getTableSelectedVariableModel().getRowCount() >= 1;
                
        // The address syntax is only checked once the cheaper emptiness tests have passed.
        if(isDone){
            isDone = InetAddresses.isUriInetAddress(this.getDeviceAddress()) || 
                     InternetDomainName.isValid(this.getDeviceAddress());
        }
        
        // The old value is always the negation of the new one, so PropertyChangeSupport never
        // suppresses the event and listeners hear the current state on every call, even when it
        // did not change.
        this.firePropertyChange(PROP_DEVICE_IS_VALID, !isDone, isDone);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelIpAddress = new JLabel();
        jTextFieldIpAddress = new JTextField();
        jLabelDevice = new JLabel();
        jLabelVersions = new JLabel();
        jComboBoxVersions = new JComboBox<>();
        jComboBoxDevice = new JComboBox<>();
        jSeparator1 = new JSeparator();
        jButtonRemove = new JButton();
        jButtonAdd = new JButton();
        jScrollPane3 = new JScrollPane();
        jTableSelectedVariables = new JTable();
        jScrollPane4 = new JScrollPane();
        jTableVariables = new JTable();

        // Label texts come from the class's resource bundle; Mnemonics turns an & marker in the
        // text into the keyboard mnemonic.
        org.openide.awt.Mnemonics.setLocalizedText(jLabelIpAddress, org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jLabelIpAddress.text")); // NOI18N

        jTextFieldIpAddress.setText(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTextFieldIpAddress.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabelDevice, org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jLabelDevice.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabelVersions, org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jLabelVersions.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jButtonRemove, org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jButtonRemove.text")); // NOI18N
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jButtonAdd, org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jButtonAdd.text")); // NOI18N

        // Designer placeholder with four empty rows; the constructor replaces it with a
        // DeviceTableModel.
        jTableSelectedVariables.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "Id", "Variable", "Unit"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane3.setViewportView(jTableSelectedVariables);
        if (jTableSelectedVariables.getColumnModel().getColumnCount() > 0) {
            jTableSelectedVariables.getColumnModel().getColumn(0).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title0")); // NOI18N
            jTableSelectedVariables.getColumnModel().getColumn(1).setResizable(false);
            jTableSelectedVariables.getColumnModel().getColumn(1).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title1")); // NOI18N
            jTableSelectedVariables.getColumnModel().getColumn(2).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title2")); // NOI18N
        }

        // Designer placeholder with ten empty rows; the constructor replaces it with a
        // DeviceTableModel that has a row sorter.
        jTableVariables.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "Id", "Variable", "Unit"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Reordering is off, so view column 0 always remains the ID column that actionPerformed
        // reads.
        jTableVariables.getTableHeader().setReorderingAllowed(false);
        jScrollPane4.setViewportView(jTableVariables);
        if (jTableVariables.getColumnModel().getColumnCount() > 0) {
            jTableVariables.getColumnModel().getColumn(0).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title0")); // NOI18N
            jTableVariables.getColumnModel().getColumn(1).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title1")); // NOI18N
            jTableVariables.getColumnModel().getColumn(2).setHeaderValue(org.openide.util.NbBundle.getMessage(DevicePanel.class, "DevicePanel.jTableSelectedVariables.columnModel.title2")); // NOI18N
        }

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jSeparator1)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                            .addComponent(jLabelVersions, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                                            .addComponent(jLabelDevice, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jLabelIpAddress, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                            .addComponent(jComboBoxVersions, GroupLayout.Alignment.LEADING, 0, 248, Short.MAX_VALUE)
                                            .addComponent(jComboBoxDevice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jTextFieldIpAddress)))))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(162, 162, 162)
                                .addComponent(jButtonRemove)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonAdd)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDevice)
                    .addComponent(jComboBoxDevice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelVersions)
                    .addComponent(jComboBoxVersions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelIpAddress)
                    .addComponent(jTextFieldIpAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAdd)
                    .addComponent(jButtonRemove))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
        
    }//GEN-LAST:event_jButtonRemoveActionPerformed

    // Handles both buttons. It first ensures a default sort, then fires the ID in column 0 of the
    // highlighted row as the new value, with -1 as the old value. The listener receives only the
    // ID and can resolve it with getSelectedScopeVariable. isDone then refreshes the buttons for
    // whatever row counts the tables have by that point.
    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on every click of either button, so the available table gets its ascending-ID order
        // the first time no sort is stored.
        this.setTableSort();
        if(e.getSource() == this.jButtonAdd){
            // Without a highlighted row the click fires nothing.
            if(this.variableSelectedRow >= 0){
                this.firePropertyChange(PROP_DEVICE_ADD_CHANNEL, -1, 
                                        this.jTableVariables.getValueAt(this.variableSelectedRow, 0));
            }
        }else
        if(e.getSource() == this.jButtonRemove){
            if(this.selectedVariableSelectedRow >= 0){
                this.firePropertyChange(PROP_DEVICE_REMOVE_CHANNEL, -1, 
                                      this.jTableSelectedVariables.getValueAt(this.selectedVariableSelectedRow, 0));
            }
        }
        this.isDone();
    }
    
    // When no sort order is stored, sorts the available table ascending by column 0 (ID) and
    // stores that key so later model refreshes keep it; once a key exists, the user's chosen order
    // is left untouched.
    private void setTableSort(){
        if(this.variablesSortKey.size() < 1){
            this.variablesSortKey.clear();
            this.variablesSortKey.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
            this.jTableVariables.getRowSorter().setSortKeys(this.variablesSortKey);
        }
    }
    
    // Runs for both the DESELECTED and the SELECTED event of a selection change, so one user
    // choice normally causes two calls. Validity is recomputed first; then the matching property
    // fires as false to true, a pair that always differs and so always reaches listeners, who read
    // the value through getDeviceSelected or getVersionSelected.
    @Override
    public void itemStateChanged(ItemEvent e) {
        this.isDone();
        if(e.getSource() == this.jComboBoxDevice){
            // While items are being removed the selection can be null; no event is fired in that
            // case.
            if(this.jComboBoxDevice.getSelectedItem() != null){
                this.firePropertyChange(PROP_DEVICE_SELECTED, false, true);
            }
        }else
        if(e.getSource() == this.jComboBoxVersions){
            if(this.jComboBoxVersions.getSelectedItem() != null){
                this.firePropertyChange(PROP_VERSION_SELECTED, false, true);
            }
        }
    }
    
    // Every inserted character revalidates the form, so typing alone can flip
    // PROP_DEVICE_IS_VALID.
    @Override
    public void insertUpdate(DocumentEvent e) {
        this.isDone();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Deleting text revalidates too; emptying the field makes the form incomplete.
        this.isDone();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes are treated the same as text edits.
        this.isDone();
    }
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAdd;
    private JButton jButtonRemove;
    // Device names; the entry "" stands for no choice.
    private JComboBox<String> jComboBoxDevice;
    // Versions of the chosen device; "" stands for no choice.
    private JComboBox<String> jComboBoxVersions;
    private JLabel jLabelDevice;
    private JLabel jLabelIpAddress;
    private JLabel jLabelVersions;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JSeparator jSeparator1;
    // Variables chosen for the device; its row count drives the add and remove buttons and the
    // validity check.
    private JTable jTableSelectedVariables;
    // Variables available to choose from; the only table with a row sorter.
    private JTable jTableVariables;
    private JTextField jTextFieldIpAddress;
    // End of variables declaration//GEN-END:variables
}
