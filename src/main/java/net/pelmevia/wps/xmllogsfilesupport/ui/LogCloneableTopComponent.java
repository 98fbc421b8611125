/*
 * Shows one log file as a NetBeans editor window: a table of log rows, a toolbar to start auto
 * refresh, read once or export, and labels for the current alarm, fault and event. The
 * AbstractLogController taken from the data object's node supplies the columns, fills the table
 * and talks to the device. The window and the controller listen to each other through property
 * change events: the window sends "RunLog..." requests and the controller answers with "Logs..."
 * updates. Whether the resource's connection is up decides which buttons are enabled and whether
 * monitoring runs. That state is checked again on open and whenever the global ConnectionProvider
 * lookup changes, and closing asks to save when new rows were added.
 */
package net.pelmevia.wps.xmllogsfilesupport.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsapi.controller.TooltipTableModel;
import net.pelmevia.wps.xmllogsfilesupport.file.LogDataObject;

import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.swing.etable.ETable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.windows.CloneableTopComponent;

/**
 * The window is its own listener for four kinds of input: property changes from the controller,
 * open projects, node and resource notifications; clicks on the three toolbar buttons; changes in
 * the global ConnectionProvider lookup; and mouse movement over the table for row tooltips.
 */
public class LogCloneableTopComponent extends CloneableTopComponent implements PropertyChangeListener, ActionListener, LookupListener, MouseMotionListener {

    /**
     * Project resource that owns the log file; its lookup gives the connection, the main-resource
     * provider and the notification source used below.
     */
    private final Resource resource;
    /**
     * Starts with no rows and takes its columns from the controller's column model; all loaded,
     * appended, cleared and exported rows live here.
     */
    private final TooltipTableModel tableModel;
    /**
     * Found in the node's lookup and used at once in the constructor, so the node has to provide a
     * controller.
     */
    private final AbstractLogController control;
    /**
     * Result over the global action context; only its change events matter, since resultChanged
     * reads the connection state from the resource, not from this result.
     */
    private final Lookup.Result<ConnectionProvider> lookupResult;

    public LogCloneableTopComponent(LogDataObject dataObject) {
        this.control = dataObject.getNodeDelegate().getLookup().lookup(AbstractLogController.class);
        this.resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        this.lookupResult = Utilities.actionsGlobalContext().lookupResult(ConnectionProvider.class);
        setName(dataObject.getName());
        // initComponents has to run first: it creates dataTable, which the next lines cast to
        // ETable.
        initComponents();
        // Header values are copied one per column so the model built next has exactly as many
        // columns as the controller's column model; with three columns, columnNames holds three
        // headers and the model starts with zero rows.
        Object[] columnNames = new Object[control.getTableColumnModel((ETable) dataTable).getColumnCount()];
        for (int i = 0; i < control.getTableColumnModel((ETable) dataTable).getColumnCount(); i++) {
            columnNames[i] = control.getTableColumnModel((ETable) dataTable).getColumn(i).getHeaderValue();
        }
        this.tableModel = new TooltipTableModel(columnNames, 0);
        // The controller's column model replaces the generated one, so the columns shown come from
        // the controller and not from the empty generated model.
        dataTable.setColumnModel(control.getTableColumnModel((ETable) dataTable));
        dataTable.setModel(tableModel);
        jScrollPane1.setViewportView(dataTable);
        // Wraps the table's current Object renderer in IconRenderer and installs the wrapper for
        // every column typed as Object.
        TableCellRenderer iconRenderer = new IconRenderer(dataTable.getDefaultRenderer(Object.class));
        dataTable.setDefaultRenderer(Object.class, iconRenderer);
        // Initial rows are loaded only after the model is attached to the table.
        control.loadTable(tableModel, resource);
        // Replaces the AUTO_RESIZE_LAST_COLUMN mode set in initComponents.
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // A disabled table accepts no selection or editing, so the rows are for reading only.
        dataTable.setEnabled(false);
        dataTable.addMouseMotionListener(this);
        btnExport.addActionListener(this);
        btnRead.addActionListener(this);
        btogRefresh.addActionListener(this);
        // Two-way wiring: the controller hears the "RunLog..." events this window fires, and this
        // window hears the "Logs..." events the controller fires.
        addPropertyChangeListener(control);
        control.addPropertyChangeListener(this);
        // When initButtons is false the buttons stay disabled whatever the connection state;
        // otherwise they follow the connection.
        if (control.initButtons()) {
            updateButtons(isMonitoring());
        } else {
            updateButtons(false);
        }
        // Puts the node, data object, controller and this window into the window's lookup, so
        // context actions see them while the window is active.
        associateLookup(Lookups.fixed(new Object[]{dataObject.getNodeDelegate(), dataObject, control, this}));
        // Sets the first tab title, grey when the resource is not the main one.
        updateHtmlDisplayName();
    }

    /**
     * Reads the resource's connection on every call; nothing is cached, so callers get the state
     * at that moment.
     */
    private boolean isMonitoring() {
        return resource.getLookup().lookup(AbstractConnection.class).isConnected();
    }

    /**
     * Buttons the controller does not support are hidden, not just disabled; supported ones are
     * enabled only while connected. With canReadOnline true and a dropped connection, the toggle
     * is disabled and unselected; with canReadSingle false the read button is never shown.
     */
    private void updateButtons(boolean isMonitoring) {
        if (control.canReadOnline()) {
            btogRefresh.setEnabled(isMonitoring);
            if (!isMonitoring) {
                // setSelected does not fire an ActionEvent, so actionPerformed does not run and no
                // "RunLogAutoRefresh" change is sent from this line.
                btogRefresh.setSelected(false);
            }
        } else {
            btogRefresh.setVisible(false);
        }
        if (control.canReadSingle()) {
            btnRead.setEnabled(isMonitoring);
        } else {
            btnRead.setVisible(false);
        }
        // The separator shows when the alarm or the fault labels are visible; the event labels do
        // not count toward it.
        separator.setVisible(control.showCurrentAlarm() || control.showCurrentFault());
        lblAlarm.setVisible(control.showCurrentAlarm());
        lblAlarmStatus.setVisible(control.showCurrentAlarm());
        lblFail.setVisible(control.showCurrentFault());
        lblFailStatus.setVisible(control.showCurrentFault());
        lblEvent.setVisible(control.showCurrentEvent());
        lblEventStatus.setVisible(control.showCurrentEvent());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from all registered sources pass through this switch; names not listed fall to
        // default and do nothing here.
        switch (evt.getPropertyName()) {
            case "LogsLoad":
                // Posted to the Swing event thread, where table model changes belong; the file is
                // read there too.
                SwingUtilities.invokeLater(() -> {
                    try {
                        FileObject fileLog = (FileObject) evt.getNewValue();
                        // The whole file is read as UTF-8 lines and each line is appended in file
                        // order; an IOException is printed and not rethrown.
                        List<String> lines = fileLog.asLines("UTF-8");
                        lines.stream().forEach(line -> {
                            control.appendLog(line, tableModel, resource, true);
                        });
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                });
                break;
            case "LogsUpdate":
                SwingUtilities.invokeLater(() -> {
                    // Only the map's values become rows; its keys are not used.
                    HashMap<String, Object> logs = (HashMap<String, Object>) evt.getNewValue();
                    logs.values().stream().forEach(line -> {
                        control.appendLog(line, tableModel, resource, true);
                    });
                    // Marking the data object modified is what makes canClose ask to save these
                    // new rows.
                    control.getDataObject().setModified(true);
                });
                break;
            case "LogsClear":
                // Runs on the calling thread, unlike the load and update cases;
                // fireTableDataChanged makes the table redraw with no rows.
                tableModel.getDataVector().clear();
                tableModel.fireTableDataChanged();
                break;

            // Each status label takes the event's new value as its text, so that value has to be a
            // String.
            case "LogsStatusAlarmUpdate":
                lblAlarmStatus.setText((String) evt.getNewValue());
                break;
            case "LogsStatusFailUpdate":
                lblFailStatus.setText((String) evt.getNewValue());
                break;
            case "LogsStatusEventUpdate":
                lblEventStatus.setText((String) evt.getNewValue());
                break;
            default:
                break;
        }
        // Checked after the switch, so a title refresh comes in addition to any case above; any
        // "resource.main" event, or any event whose source is OpenProjects, recomputes whether
        // this resource is the main one.
        if (evt.getPropertyName().equals("resource.main")) {
            updateHtmlDisplayName();
        } else if (evt.getSource() instanceof OpenProjects) {
            updateHtmlDisplayName();
        }
    }

    /**
     * True when the main-resource provider reports this resource's folder as the main resource.
     */
    private boolean isMain() {
        return resource.getLookup().lookup(MainResourceProvider.class).isMainResource(resource.getResourceFolder());
    }

    /**
     * Builds the HTML tab title: the plain name for the main resource, the name in grey otherwise;
     * a window named "log1" on a non-main resource gets "<html><font
     * color='#AAAAAA'>log1</font></html>".
     */
    private final Runnable runnable = () -> {
        setHtmlDisplayName("<html>" + (isMain() ? getName() : "<font color='#AAAAAA'>" + getName() + "</font>") + "</html>");
    };

    /**
     * Runs the title update directly on the event thread and posts it there otherwise, so callers
     * on any thread get it applied on the event thread.
     */
    private void updateHtmlDisplayName() {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The toggle's state after the click decides the request: selected starts auto refresh and
        // disables single reads, unselected stops it, enables reads again and resets the three
        // status labels to "-".
        if (e.getSource().equals(btogRefresh)) {
            if (btogRefresh.isSelected()) {
                btnRead.setEnabled(false);
                // Old and new values differ here; property change support drops events whose old
                // and new values are equal and non-null, so the controller would not hear them.
                firePropertyChange("RunLogAutoRefresh", false, true);
            } else {
                btnRead.setEnabled(true);
                firePropertyChange("RunLogAutoRefresh", true, false);
                lblAlarmStatus.setText("-");
                lblFailStatus.setText("-");
                lblEventStatus.setText("-");
            }
        } else if (e.getSource().equals(btnRead)) {
            firePropertyChange("RunLogRead", false, true);
        } else if (e.getSource().equals(btnExport)) {
            // The table model is sent as the new value, so the export works on the rows the model
            // holds; old false and the model differ, so the event is delivered.
            firePropertyChange("RunLogExport", false, (Object) tableModel);
        }
    }

    /**
     * Unmodified data closes at once. Otherwise the save dialog decides: Yes saves through the
     * data object's SaveCookie, No invalidates the data object without saving, and any other
     * answer, such as closing the dialog, returns false and keeps the window open.
     */
    public boolean canClose() {
        if (control.getDataObject().isModified()) {
            NotifyDescriptor d = DisplayUtils.saveDialog(control.getDataObject().getPrimaryFile().getName());
            DialogDisplayer.getDefault().notify(d);
            if (d.getValue().equals(NotifyDescriptor.YES_OPTION)) {
                try {
                    // A failed save is printed and the method returns false, so the window stays
                    // open.
                    control.getDataObject().getLookup().lookup(SaveCookie.class).save();

                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            } else if (d.getValue().equals(NotifyDescriptor.NO_OPTION)) {
                try {
                    control.getDataObject().setValid(false);
                } catch (PropertyVetoException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The window is built around its data object, so it is not restored on the next start.
     */
    @Override
    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    @Override
    protected void componentOpened() {
        if (isMonitoring()) {
            control.startMonitoring();
        }
        lookupResult.addLookupListener(this);
        // These registrations also feed propertyChange; there only "resource.main" events and
        // events from OpenProjects lead to a title refresh.
        OpenProjects.getDefault().addPropertyChangeListener(this);
        getLookup().lookup(Node.class).addPropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).addPropertyChangeListener(this);
        updateHtmlDisplayName();
    }

    @Override
    protected void componentClosed() {
        // Removing the listener first keeps connection changes from restarting monitoring while
        // the window closes.
        lookupResult.removeLookupListener(this);
        OpenProjects.getDefault().removePropertyChangeListener(this);
        getLookup().lookup(Node.class).removePropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).removePropertyChangeListener(this);
        try {
            if (control.isMonitoringRunning()) {
                control.stopMonitoring();
            }
            // The data object is invalidated on every close, including after canClose has saved
            // it.
            control.getDataObject().setValid(false);
        } catch (PropertyVetoException ex) {
            // A veto from setValid is printed and closing continues.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        startStopButtonGroup = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Created as an ETable because the constructor casts dataTable to ETable for the
        // controller's column model.
        dataTable = new ETable();
        tbarAction = new javax.swing.JToolBar();
        btogRefresh = new javax.swing.JToggleButton();
        btnRead = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        separator = new javax.swing.JSeparator();
        lblFail = new javax.swing.JLabel();
        lblAlarm = new javax.swing.JLabel();
        lblAlarmStatus = new javax.swing.JLabel();
        lblFailStatus = new javax.swing.JLabel();
        lblEvent = new javax.swing.JLabel();
        lblEventStatus = new javax.swing.JLabel();

        // Empty placeholder model; the constructor replaces it with tableModel.
        dataTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        dataTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        jScrollPane1.setViewportView(dataTable);

        tbarAction.setFloatable(false);
        tbarAction.setRollover(true);

        btogRefresh.setIcon(new javax.swing.ImageIcon(org.openide.util.ImageUtilities.loadImage("net/pelmevia/wps/xmllogsfilesupport/resources/refresh.png"))); // NOI18N
        btogRefresh.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btogRefresh.text")); // NOI18N
        btogRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btogRefresh.toolTipText")); // NOI18N
        btogRefresh.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btogRefresh.setFocusPainted(false);
        btogRefresh.setFocusable(false);
        btogRefresh.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btogRefresh.setIconTextGap(0);
        btogRefresh.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btogRefresh.setMaximumSize(new java.awt.Dimension(23, 23));
        btogRefresh.setMinimumSize(new java.awt.Dimension(23, 23));
        btogRefresh.setPreferredSize(new java.awt.Dimension(23, 23));
        tbarAction.add(btogRefresh);

        btnRead.setIcon(new javax.swing.ImageIcon(org.openide.util.ImageUtilities.loadImage("net/pelmevia/wps/wpsconfigurationprojectsupport/resources/upload.png"))); // NOI18N
        btnRead.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btnRead.text")); // NOI18N
        btnRead.setToolTipText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btnRead.toolTipText")); // NOI18N
        // btnRead and btnExport share this ButtonGroup.
        startStopButtonGroup.add(btnRead);
        btnRead.setFocusPainted(false);
        btnRead.setFocusable(false);
        btnRead.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnRead.setMaximumSize(new java.awt.Dimension(23, 23));
        btnRead.setMinimumSize(new java.awt.Dimension(23, 23));
        btnRead.setPreferredSize(new java.awt.Dimension(23, 23));
        btnRead.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        tbarAction.add(btnRead);

        btnExport.setIcon(new javax.swing.ImageIcon(org.openide.util.ImageUtilities.loadImage("net/pelmevia/wps/xmllogsfilesupport/resources/table_export.png"))); // NOI18N
        btnExport.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btnExport.text")); // NOI18N
        btnExport.setToolTipText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.btnExport.toolTipText")); // NOI18N
        startStopButtonGroup.add(btnExport);
        btnExport.setFocusPainted(false);
        btnExport.setFocusable(false);
        btnExport.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnExport.setMaximumSize(new java.awt.Dimension(23, 23));
        btnExport.setMinimumSize(new java.awt.Dimension(23, 23));
        btnExport.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        tbarAction.add(btnExport);

        // jPanel1 holds the separator and the fail, alarm and event rows, each name label beside
        // its status label, stacked top to bottom.
        jPanel1.setPreferredSize(new java.awt.Dimension(730, 40));

        separator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        lblFail.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblFail.text")); // NOI18N
        lblAlarm.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblAlarm.text")); // NOI18N
        lblAlarmStatus.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblAlarmStatus.text")); // NOI18N
        lblFailStatus.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblFailStatus.text")); // NOI18N
        lblEvent.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblEvent.text")); // NOI18N
        lblEvent.setMaximumSize(new java.awt.Dimension(71, 14));
        lblEvent.setMinimumSize(new java.awt.Dimension(71, 14));
        lblEvent.setPreferredSize(new java.awt.Dimension(71, 14));
        lblEventStatus.setText(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblEventStatus.text")); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(lblFail, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblAlarm, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblEvent, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(1, 1, 1)
                            .addComponent(lblFailStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 604, Short.MAX_VALUE))
                        .addComponent(lblAlarmStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 603, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblEventStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 603, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblFail)
                    .addComponent(lblFailStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblAlarmStatus)
                    .addComponent(lblAlarm))
                .addGap(1, 1, 1)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblEvent, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblEventStatus))
                .addGap(4, 4, 4))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        lblEvent.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(LogCloneableTopComponent.class, "LogCloneableTopComponent.lblEvent.AccessibleContext.accessibleName")); // NOI18N

        // Outer layout: toolbar and status panel side by side at the top, the table's scroll pane
        // across the full width below.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 877, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(tbarAction, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 647, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tbarAction, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 615, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void resultChanged(LookupEvent ev) {
        boolean isMonitoring = isMonitoring();
        updateButtons(isMonitoring && control.initButtons());
        if (isMonitoring) {
            control.startMonitoring();
        } else {
            // Called even when monitoring is not running, whereas componentClosed checks
            // isMonitoringRunning first.
            control.stopMonitoring();
        }
    }

    @Override
    public void mouseDragged(MouseEvent me) {
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // The row under the pointer is mapped from view to model index, since sorting or filtering
        // in the ETable can make the two differ.
        final int row = dataTable.rowAtPoint(me.getPoint());
        // Below the last row there is no row to map.
        if (row < 0) {
            return;
        }
        int rowIndex = dataTable.convertRowIndexToModel(row);
        String tooltip = tableModel.getRowTooltip(rowIndex);
        // A row without tooltip text leaves the table's current tooltip unchanged.
        if (tooltip != null && !tooltip.isEmpty()) {
            // Width grows by 5 per character up to 90 characters and is fixed at 500 beyond: 40
            // characters give 200, 90 give 450, 91 give 500.
            int width = tooltip.length() > 90 ? 500 : tooltip.length() * 5;
            String tooltipHtml = "<html><p width=\"" + width + "\">" + tooltip + "</p></html>";
            dataTable.setToolTipText(tooltipHtml);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnRead;
    /**
     * Selected while auto refresh runs; updateButtons clears it when the connection is down.
     */
    private javax.swing.JToggleButton btogRefresh;
    private javax.swing.JTable dataTable = new ETable();
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblAlarm;
    /**
     * Set from "LogsStatusAlarmUpdate" and reset to "-" when auto refresh is switched off.
     */
    private javax.swing.JLabel lblAlarmStatus;
    private javax.swing.JLabel lblEvent;
    private javax.swing.JLabel lblEventStatus;
    private javax.swing.JLabel lblFail;
    private javax.swing.JLabel lblFailStatus;
    private javax.swing.JSeparator separator;
    private javax.swing.ButtonGroup startStopButtonGroup;
    private javax.swing.JToolBar tbarAction;
    // End of variables declaration//GEN-END:variables
}
