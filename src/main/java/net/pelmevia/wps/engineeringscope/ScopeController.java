/*
 * Hosts the engineering scope window: it builds the scope panel, chart panel and channel table,
 * then turns the panel's named property events into dialogs and chart updates. Devices are offered
 * from the equipment catalogue only when some version carries the scope-variables key, and each
 * device confirmed in the dialog becomes a ScopeModel entry whose enabled channels are pushed to
 * both the channel table and the chart. Edits in the channel table come back through tableChanged,
 * which keeps each channel's minimum, maximum, scale and offset consistent on a 22-division
 * vertical axis. A chart mouse listener, installed only while a measurement mode is selected,
 * moves one or two crosshair cursors and writes the sampled values into the channels. After any
 * device change the cached channelsEnabled list is refreshed, because the measurement code reads
 * only that list.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;
import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariableList;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataItem;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

/**
 * Registers the component with the NetBeans window system under a fixed preferred ID and asks it
 * to always persist the window.
 */
@TopComponent.Description(
        preferredID = "EngineeringScope",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS
)
public class ScopeController extends CloneableTopComponent implements PropertyChangeListener, TableModelListener {

    /**
     * Key passed to EqmtInfo.listIfHas when filtering versions; a device is offered only if at
     * least one of its versions matches it.
     */
    public static final String DEVICE_VERSION_SUPPORT_SCOPE = "scope_variables";
    /**
     * Passed to every DevicePanel as the channel limit for one device.
     */
    public static final int DEVICE_MAX_CHANNELS = 4;
    /**
     * Passed to ScopePanel as the device limit.
     */
    public static final int DEVICE_MAX = 2;

    private final Scope scope;
    private final ScopePanel scopePanel;
    private final ScopeChartPanel scopeChartPanel;
    private final ChannelTableModel channelTableModel;
    private final ScopeModel scopeModel;
    /**
     * Supported device name to its matching version list, filled once by filterSupportedDevices;
     * its keys feed the device dialog and its values feed the version chooser.
     */
    private final Map<String, List<String>> deviceMap = new HashMap<>();

    /**
     * Panel of the device dialog currently open; the "deviceSelected", "versionSelected" and
     * "deviceAdd/RemoveChannel" events read and update it.
     */
    private DevicePanel devicePanel;
    /**
     * Descriptor of the dialog currently open, kept as a field so the validity events can enable
     * or disable its OK button.
     */
    private DialogDescriptor descriptor;
    /**
     * Snapshot of the model's enabled channels, read by the measurement cursor code; it must be
     * reassigned after every device add, edit, remove, import or restore, or the cursors will
     * sample stale channels.
     */
    private List<Channel> channelsEnabled;
    /**
     * Click counter that drives the measurement state: 0 means cursor A follows the mouse, 1 in
     * dual mode means cursor B follows, and the next click after the last cursor is fixed resets
     * it to 0.
     */
    private int measurementClicks;
    /**
     * True when dual-cursor measurement is active; set in setupCursorMeasurement as the inverse of
     * the single-measurement selection.
     */
    private boolean dualCursor;

    public ScopeController() {

        // The model is created first because the panels and Scope built below, and the restore and
        // import paths, all read it.
        this.scopeModel = new ScopeModel();

        setName(Bundle.CTL_ScopeTopComponent());
        setToolTipText(Bundle.HINT_ScopeTopComponent());
        setLayout(new BorderLayout());
        scopeChartPanel = new ScopeChartPanel();
        channelTableModel = new ChannelTableModel();
        // Registering before any rows exist means every later channel table edit reaches
        // tableChanged.
        channelTableModel.addTableModelListener(this);
        scopePanel = new ScopePanel(this.scopeChartPanel, channelTableModel, DEVICE_MAX);
        scopePanel.addPropertyChangeListener(this);
        add(scopePanel, BorderLayout.CENTER);

        // Must run before Scope is created and before any device dialog opens, since the dialog
        // options come only from deviceMap.
        filterSupportedDevices();
        measurementClicks = 0;
        dualCursor = false;

        // Scope gets this controller and is initialised last, after every panel and the supported
        // device map exist.
        this.scope = new Scope(this);
        this.scope.init();
    }

    /**
     * Rebuilds the UI only when a saved configuration was actually restored into the model:
     * channel table, chart series, device count, the channelsEnabled cache and the horizontal
     * scale options, in the same order as after an import.
     */
    protected void restoreScopeConfig() {
        if (ScopeSaveRestore.restoreConfig(this)) {
            scopePanel.updateChannelTable(scopeModel.getDeviceMap());
            scopeModel.getAllEnabledChannels().forEach(c -> scopeChartPanel.addChannel(c));
            scopePanel.updateNumberOfDevice(scopeModel.getDeviceMap().size());
            channelsEnabled = scopeModel.getAllEnabledChannels();
            setupHorizontalScale();
        }
    }

    /**
     * Lists catalogue devices and, for each, keeps only the versions that carry the scope key; a
     * device whose filtered list is empty never enters deviceMap, so it cannot be chosen in the
     * dialog.
     */
    private void filterSupportedDevices() {
        Arrays.asList(EqmtInfo.list(EqmtInfo.devices(), false)).forEach(device -> {
            List<String> versions = new ArrayList<>();
            Arrays.asList(EqmtInfo.listIfHas(EqmtInfo.versions(device), true, DEVICE_VERSION_SUPPORT_SCOPE, null)).forEach(version -> {
                versions.add(version);
            });
            if (versions.size() > 0) {
                deviceMap.put(device, versions);
            }
        });
    }

    public ScopePanel getScopePanel() {
        return scopePanel;
    }

    public ScopeChartPanel getScopeChartPanel() {
        return scopeChartPanel;
    }

    public ScopeModel getModel() {
        return scopeModel;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * Opens the device dialog with OK disabled until the panel reports "deviceIsValid"; a device
     * is added only on OK with at least one selected variable, using the model's next free device
     * id. The device count, channel cache and scale options are refreshed whether or not a device
     * was added.
     */
    private void addDevice() {
        devicePanel = new DevicePanel(DEVICE_MAX_CHANNELS, null);
        devicePanel.addPropertyChangeListener(this);
        devicePanel.setDeviceOptions(deviceMap.keySet());
        descriptor = new DialogDescriptor(devicePanel, Bundle.ScopeController_devicePanelTitle());
        descriptor.setValid(false);
        // Both conditions are needed: OK alone could still leave the selected-variable table
        // empty, which would create a device with no channels.
        if (DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION && devicePanel.getTableSelectedVariableModel().getRowCount() > 0) {
            updateChannelsOnChartPanel(scopeModel.getFreeDeviceId());
        }
        scopePanel.updateNumberOfDevice(scopeModel.getDeviceMap().size());
        channelsEnabled = scopeModel.getAllEnabledChannels();
        setupHorizontalScale();
    }

    /**
     * Runs two dialogs in sequence: first the user picks an existing device, then the device panel
     * opens prefilled with that device. On the second OK the old device's channels are removed
     * from table and chart, its map entry is dropped, and a new Device is built with the same
     * device id from the panel's current values.
     */
    private void editDevice() {
        DeviceSelectPanel deviceSelectPanel = new DeviceSelectPanel(scopeModel.getDeviceMap().keySet());
        deviceSelectPanel.addPropertyChangeListener(this);
        descriptor = new DialogDescriptor(deviceSelectPanel, Bundle.ScopeController_editDeviceTitle());
        descriptor.setValid(false);
        if (DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION) {
            Device editingDevice = scopeModel.getDeviceMap().get(deviceSelectPanel.getDeviceSelected());
            devicePanel = new DevicePanel(DEVICE_MAX_CHANNELS, editingDevice);
            devicePanel.addPropertyChangeListener(this);
            devicePanel.setDeviceOptions(deviceMap.keySet());
            descriptor = new DialogDescriptor(devicePanel, Bundle.ScopeController_devicePanelTitle());
            descriptor.setValid(false);
            if (DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION) {

                for (Channel channel : scopeModel.getDeviceMap().get(deviceSelectPanel.getDeviceSelected()).getEnabledChannels()) {
                    getScopePanel().removeChannelTable(channel);
                    scopeChartPanel.removeChannel(channel);
                }
                // The old entry is removed by the key picked in the first dialog, before the new
                // device is added under the panel's address, so a changed address does not leave
                // two entries.
                scopeModel.getDeviceMap().remove(deviceSelectPanel.getDeviceSelected());

                updateChannelsOnChartPanel(editingDevice.getDeviceId());
            }
            scopePanel.updateNumberOfDevice(scopeModel.getDeviceMap().size());
            channelsEnabled = scopeModel.getAllEnabledChannels();
        }
    }

    /**
     * Builds a Device from the open devicePanel (name, version, address, available and selected
     * variables) plus the fixed STANDARD_PORT and DEVICE_MAX_CHANNELS, stores it in the model
     * under its address, rebuilds the channel table from the whole device map and adds only the
     * new device's enabled channels to the chart.
     */
    private void updateChannelsOnChartPanel(int deviceId) {
        Device newDevice = new Device(deviceId, devicePanel.getDeviceSelected(), devicePanel.getVersionSelected(), devicePanel.getDeviceAddress(), DevicePanel.STANDARD_PORT, DEVICE_MAX_CHANNELS, devicePanel.getTableVariableModel().getScopeVariables(), devicePanel.getTableSelectedVariableModel().getScopeVariables());
        scopeModel.addDevice(devicePanel.getDeviceAddress(), newDevice);
        getScopePanel().updateChannelTable(scopeModel.getDeviceMap());
        newDevice.getEnabledChannels().forEach(c -> scopeChartPanel.addChannel(c));
    }

    /**
     * Clears the horizontal scale choices and re-adds every HorizontalScale value in declaration
     * order, so the list never accumulates duplicates across repeated calls.
     */
    private void setupHorizontalScale() {
        getScopePanel().cleanScalingOptions();
        for (ChannelProvider.HorizontalScale enumItem : ChannelProvider.HorizontalScale.values()) {
            scopePanel.addScalingOptions(enumItem.getValue());
        }
    }

    /**
     * Removes a whole device, not a single channel: after the user picks one in the selection
     * dialog, each of its enabled channels is taken out of table and chart before its map entry is
     * dropped, then the device count and channel cache are refreshed even on cancel.
     */
    private void removeChannel() {
        DeviceSelectPanel deviceSelectPanel = new DeviceSelectPanel(scopeModel.getDeviceMap().keySet());
        deviceSelectPanel.addPropertyChangeListener(this);
        descriptor = new DialogDescriptor(deviceSelectPanel, Bundle.ScopeController_removeDeviceTitle());
        descriptor.setValid(false);
        if (DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION) {
            for (Channel channel : scopeModel.getDeviceMap().get(deviceSelectPanel.getDeviceSelected()).getEnabledChannels()) {
                getScopePanel().removeChannelTable(channel);
                scopeChartPanel.removeChannel(channel);
            }
            scopeModel.getDeviceMap().remove(deviceSelectPanel.getDeviceSelected());
        }
        scopePanel.updateNumberOfDevice(scopeModel.getDeviceMap().size());
        channelsEnabled = scopeModel.getAllEnabledChannels();
    }

    /**
     * Loads a CSV into the model and, when that succeeds, rebuilds the view the same way as a
     * restore, then copies each channel's stored series into series 0 of its chart collection and
     * leaves the scope stopped with forced auto-scaling. The default cursor is restored after the
     * import attempt unless an IOException is thrown.
     */
    private void importFile() {
        try {
            if (ScopeSaveRestore.importCsv(this)) {
                getScopePanel().updateChannelTable(scopeModel.getDeviceMap());
                scopeModel.getAllEnabledChannels().forEach(c -> scopeChartPanel.addChannel(c));
                scopePanel.updateNumberOfDevice(scopeModel.getDeviceMap().size());
                channelsEnabled = scopeModel.getAllEnabledChannels();
                setupHorizontalScale();
                // Notification is switched off so that copying thousands of points does not
                // trigger a chart redraw per item; it is switched back on after all channels are
                // copied.
                scopeModel.getAllEnabledChannels().forEach(c -> {
                    c.getChannelSeriesCollection().setNotify(false);
                });
                // Tracks the largest x seen across channels so the chart's horizontal position
                // ends at the longest trace, e.g. channels ending at x 4999 and 9999 give 9999.
                double lastHorizontalValue = 0;
                for (Channel channel : scopeModel.getAllEnabledChannels()) {
                    channel.getChannelSeries().getItems().forEach((item) -> {
                        channel.getChannelSeriesCollection().getSeries(0).addOrUpdate((XYDataItem) item);
                    });
                    if (channel.getChannelSeriesCollection().getSeries(0).getMaxX() > lastHorizontalValue) {
                        lastHorizontalValue = channel.getChannelSeriesCollection().getSeries(0).getMaxX();
                    }
                }
                scopeChartPanel.setLastHorizontalPosition(lastHorizontalValue);
                scopeModel.getAllEnabledChannels().forEach(c -> {
                    c.getChannelSeriesCollection().setNotify(true);
                });
                updateAllChannelsAutoScale(true);
                scopePanel.updateStatus(ScopePanel.ScopeStatus.STOPED);
            }
            setCursor(Cursor.getDefaultCursor());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * With updateForce true every enabled channel is rescaled; with false only channels whose
     * auto-scale flag is set. Each rescaled channel takes the chart's computed upper and lower
     * bounds, and its scale is that span over 22 divisions, e.g. bounds -5 and 17 give a scale of
     * 1.
     */
    public void updateAllChannelsAutoScale(boolean updateForce) {
        scopeModel.getAllEnabledChannels().forEach(c -> {
            if (c.isChannelAutoScale() || updateForce) {
                scopeChartPanel.setChannelAutoScaling(c);
                c.setChannelMaximum(scopeChartPanel.getChannelUpperBound(c));
                c.setChannelMinimum(scopeChartPanel.getChannelLowerBound(c));
                c.setChannelScale((c.getChannelMaximum() - c.getChannelMinimum()) / ScopeChartPanel.MAXIMUM_Y_DIVISION);
            }
        });
        // Fires an all-columns data change, which tableChanged ignores for recalculation, so
        // refreshing the table here cannot loop back into rescaling.
        updateChannelTable();
    }

    public void updateChannelTable() {
        channelTableModel.fireTableDataChanged();
    }

    /**
     * Writes the current model to CSV; an IOException is reported through the platform exception
     * handler, not rethrown.
     */
    private void exportFile() {
        try {
            ScopeSaveRestore.exportCsv(this);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }

    /**
     * Dispatches on the property names fired by ScopePanel, DevicePanel and DeviceSelectPanel;
     * unknown names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "import":
                importFile();
                break;
            case "export":
                exportFile();
                break;
            case "addDevice":
                addDevice();
                break;
            case "removeDevice":
                removeChannel();
                break;
            case "editDevice":
                editDevice();
                break;
            case "horizontalPosition":
                // The new value must be a Double; it is unboxed directly, so any other type throws
                // a ClassCastException.
                scopeChartPanel.setHorizontalOffset((double) evt.getNewValue());
                break;
            case "horizontalScale":
                // The position offset is reset before the new scale is applied so the view starts
                // from the beginning at the new scale.
                scopePanel.setHorizontalOffset(0);
                scopeChartPanel.setHorizontalScaling((double) evt.getNewValue());
                getScopePanel().disableMeasuremenCursos();
                break;
            case "samplingRate":
                updateSamplingRate();
                break;
            case "fitRange":
                scopeChartPanel.fitRange();
                updateAllChannelsVerticalScale();
                getScopePanel().disableMeasuremenCursos();
                break;
            case "fitAuto":
                scopeChartPanel.fitAuto();
                updateAllChannelsVerticalScale();
                getScopePanel().disableMeasuremenCursos();
                break;
            case "zoomIn":
                scopeChartPanel.zoomInRange();
                getScopePanel().disableMeasuremenCursos();
                break;
            case "zoomOut":
                scopeChartPanel.zoomOutRange();
                getScopePanel().disableMeasuremenCursos();
                break;
            case "chartMeasurement":
            case "chartMeasurementDual":
                setupCursorMeasurement();
                break;
            case "pause":
                getScopePanel().updateStatus(ScopePanel.ScopeStatus.PAUSED);
                // On pause only channels in auto-scale mode are refitted; channels with manual
                // limits keep them.
                updateAllChannelsAutoScale(false);
                break;
            case "resume":
                getScopePanel().updateStatus(ScopePanel.ScopeStatus.MONITORING);
                break;
            case "eraseAll":
                eraseAllGraphics();
                break;
            case "deviceSelected":
                // An empty selection means nothing is chosen yet, so the version list is left
                // unchanged.
                if (!devicePanel.getDeviceSelected().isEmpty()) {
                    devicePanel.setDeviceVersionsOptions(deviceMap.get(devicePanel.getDeviceSelected()));
                }
                break;
            case "versionSelected":
                if (!devicePanel.getVersionSelected().isEmpty()) {
                    try {
                        // Loads the variable list for the chosen device and version into the
                        // available-variables table; a missing file or parse error is only
                        // reported and leaves the table as it was.
                        ScopeVariableList scopeVariableList = ScopeSaveRestore.getDeviceScopeVariableList(devicePanel.getDeviceSelected(), devicePanel.getVersionSelected());
                        devicePanel.getTableVariableModel().addScopeVariableList(scopeVariableList.getScopeVariable());
                    } catch (FileNotFoundException | JAXBException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                break;
            case "deviceAddChannel":
                // The event value is the row index in the available-variables table; the variable
                // is moved, not copied, to the selected table so it cannot be picked twice.
                int selectedVariableRow = (int) evt.getNewValue();
                ScopeVariable selectedScopeVariable = devicePanel.getTableVariableModel().getSelectedScopeVariable(selectedVariableRow);
                devicePanel.getTableSelectedVariableModel().addScopeVariable(selectedScopeVariable);
                devicePanel.getTableVariableModel().removeScopeVariable(selectedScopeVariable);
                devicePanel.updateTablePreferredWidth();
                break;
            case "deviceRemoveChannel":
                // Inverse of "deviceAddChannel": the row index refers to the selected table and
                // the variable returns to the available table.
                int removedVariableRow = (int) evt.getNewValue();
                ScopeVariable removedScopeVariable = devicePanel.getTableSelectedVariableModel().getSelectedScopeVariable(removedVariableRow);
                devicePanel.getTableSelectedVariableModel().removeScopeVariable(removedScopeVariable);
                devicePanel.getTableVariableModel().addScopeVariable(removedScopeVariable);
                devicePanel.updateTablePreferredWidth();
                break;
            case "deviceIsValid":
                // The descriptor stays null until the first device dialog is built, so events
                // fired before that are dropped.
                if (descriptor != null) {
                    descriptor.setValid((boolean) evt.getNewValue());
                }
                break;
            case "deviceSelectedIsValid":
                descriptor.setValid((boolean) evt.getNewValue());
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the chosen rate differs from the current one. In the stopped state existing
     * captured data would be lost, so the user must confirm with Yes; any other answer puts the
     * previous rate back into the panel. In the other states the traces are erased and the scale
     * options rebuilt without asking.
     */
    private void updateSamplingRate() {
        int newSamplingRate = scopePanel.getSamplingRate();
        if (scopePanel.getCurrentSamplingRate() != newSamplingRate) {
            if (scopePanel.getStatus() == ScopePanel.ScopeStatus.STOPED) {
                JOptionPane optionPane = new JOptionPane(Bundle.ScopeController_samplingChangeMsgAlert(),
                        JOptionPane.QUESTION_MESSAGE,
                        JOptionPane.YES_NO_OPTION);
                Dialog dialog = optionPane.createDialog(null, Bundle.ScopeController_samplingChangeTitle());
                dialog.setLocationRelativeTo(scopePanel);
                dialog.setVisible(true);
                // The value is null when the dialog is closed without choosing an option
                if (Integer.valueOf(JOptionPane.YES_OPTION).equals(optionPane.getValue())) {
                    eraseAllGraphics();
                    setupHorizontalScale();
                } else {
                    scopePanel.setSamplingRate(scopePanel.getCurrentSamplingRate());
                }
            } else {
                eraseAllGraphics();
                setupHorizontalScale();
            }
        }
    }

    /**
     * Clears series 0 of every enabled channel, sets the status to INITIAL and fires a chart
     * change so the emptied plot is redrawn, then switches off the measurement cursors because
     * their positions no longer refer to data.
     */
    private void eraseAllGraphics() {
        scopeModel.getAllEnabledChannels().forEach(c -> {
            c.getChannelSeriesCollection().getSeries(0).clear();
        });
        getScopePanel().updateStatus(ScopePanel.ScopeStatus.INITIAL);
        getScopeChartPanel().getChartPanel().getChart().fireChartChanged();
        getScopePanel().disableMeasuremenCursos();
    }

    /**
     * Called after a fit so each channel's own range axis is reapplied from its stored limits,
     * then the table is refreshed to show them.
     */
    private void updateAllChannelsVerticalScale() {
        scopeModel.getAllEnabledChannels().forEach(c -> {
            scopeChartPanel.setChannelRangeAxis(c);
        });
        updateChannelTable();
    }

    /**
     * Single measurement sets dualCursor to false and dual to true; the mouse listener is added
     * once and kept while either mode is selected. Switching to single clears point B and the
     * deltas. Deselecting both resets the click state, hides both crosshairs, zeroes every
     * measured value and removes the listener.
     */
    private void setupCursorMeasurement() {
        dualCursor = !scopePanel.isMeasurementSelected();
        if (scopePanel.isMeasurementSelected() || scopePanel.isMeasurementDualSelected()) {
            if (chartMouseListener == null) {
                chartMouseListener = createChartMouseListener();
                scopeChartPanel.getChartPanel().addChartMouseListener(chartMouseListener);
            }
            if (scopePanel.isMeasurementSelected()) {
                scopePanel.setHorizontalMeasuringPointB(0);
                channelsEnabled.forEach(c -> {
                    c.setChannelPointB(0);
                    c.setChannelDelta(0);
                });
            }
        } else {
            measurementClicks = 0;
            scopeChartPanel.getCrosshairCursorA().setVisible(false);
            scopeChartPanel.getCrosshairCursorB().setVisible(false);
            scopePanel.setHorizontalMeasuringPointA(0);
            scopePanel.setHorizontalMeasuringPointB(0);
            channelsEnabled.forEach(c -> {
                c.setChannelPointA(0);
                c.setChannelPointB(0);
                c.setChannelDelta(0);
            });
            scopeChartPanel.getChartPanel().removeChartMouseListener(chartMouseListener);
            chartMouseListener = null;
            updateChannelTable();
        }
    }

    /**
     * Non-null only while a measurement mode is on; setupCursorMeasurement uses the null check to
     * avoid adding the listener twice.
     */
    private ChartMouseListener chartMouseListener;

    /**
     * Clicks advance measurementClicks and moves place the active cursor. Tracing dual mode: 0,
     * click fixes A and gives 1; moves now drive B; click shows B and gives 2; moves do nothing;
     * the next click clears both and sets -1, then the increment returns it to 0 so A follows the
     * mouse again. In single mode the reset happens on the second click.
     */
    private ChartMouseListener createChartMouseListener() {
        ChartMouseListener mouseListener = new ChartMouseListener() {
            @Override
            public void chartMouseClicked(ChartMouseEvent e) {
                if (measurementClicks < 0) {
                    scopeChartPanel.getCrosshairCursorA().setVisible(true);
                } else if (measurementClicks == 1 && dualCursor) {
                    scopeChartPanel.getCrosshairCursorB().setVisible(true);
                } else if (measurementClicks >= 2 && dualCursor || measurementClicks >= 1 && !dualCursor) {
                    measurementClicks = -1;
                    scopeChartPanel.getCrosshairCursorA().setVisible(false);
                    scopeChartPanel.getCrosshairCursorB().setVisible(false);
                    channelsEnabled.forEach(c -> {
                        c.setChannelPointA(0);
                        c.setChannelPointB(0);
                    });
                    scopePanel.setHorizontalMeasuringPointA(0);
                    scopePanel.setHorizontalMeasuringPointB(0);
                }
                measurementClicks++;
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent e) {
                // x is read on domain axis 0 to place the crosshair, while xChannels is read on
                // domain axis 1 because channel data is plotted against that axis.
                if (measurementClicks >= 0) {
                    Rectangle2D dataArea = scopeChartPanel.getChartPanel().getScreenDataArea();
                    XYPlot plot = (XYPlot) e.getChart().getPlot();
                    double x = plot.getDomainAxis().java2DToValue(e.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                    double xChannels = plot.getDomainAxis(1).java2DToValue(e.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                    // Horizontal readouts are given relative to the first x of the first enabled
                    // channel, so at least one enabled channel with data is needed here.
                    double xFirstValue = channelsEnabled.get(0).getChannelSeriesCollection().getXValue(0, 0);
                    if (measurementClicks == 0) {
                        if (!scopeChartPanel.getCrosshairCursorA().isVisible()) {
                            scopeChartPanel.getCrosshairCursorA().setVisible(true);
                        }
                        scopeChartPanel.getCrosshairCursorA().setValue(x);
                        channelsEnabled.forEach(c -> {
                            double firstValue = c.getChannelSeriesCollection().getXValue(0, 0);
                            // Only positions inside a 20000-unit window after the channel's first
                            // x are sampled. The item index is the offset truncated to int, e.g.
                            // first x 100 and xChannels 350.7 read item 250; outside the window or
                            // on a failed lookup the point is 0.
                            if (xChannels >= firstValue && xChannels < firstValue + 20000.0) {
                                try {
                                    c.setChannelPointA(c.getChannelSeriesCollection().getYValue(0, (int) (xChannels - firstValue)));
                                } catch (Exception ex) {
                                    c.setChannelPointA(0);
                                }
                            } else {
                                c.setChannelPointA(0);
                            }
                        });
                        scopePanel.setHorizontalMeasuringPointA(xChannels - xFirstValue);
                    } else if (measurementClicks == 1 && dualCursor) {
                        if (!scopeChartPanel.getCrosshairCursorB().isVisible()) {
                            scopeChartPanel.getCrosshairCursorB().setVisible(true);
                        }
                        scopeChartPanel.getCrosshairCursorB().setValue(x);
                        channelsEnabled.forEach(c -> {
                            double firstValue = c.getChannelSeriesCollection().getXValue(0, 0);
                            // Same sampling rule as cursor A, but the result is stored as point B
                            // for the second cursor.
                            if (xChannels >= firstValue && xChannels < firstValue + 20000.0) {
                                try {
                                    c.setChannelPointB(c.getChannelSeriesCollection().getYValue(0, (int) (xChannels - firstValue)));
                                } catch (Exception ex) {
                                    c.setChannelPointB(0);
                                }
                            } else {
                                c.setChannelPointB(0);
                            }
                        });
                        scopePanel.setHorizontalMeasuringPointB(xChannels - xFirstValue);
                    }
                    updateChannelTable();
                }
            }
        };
        return mouseListener;
    }

    /**
     * Reacts only to single-cell edits: a negative first row or a column of -1, which is what
     * fireTableDataChanged and the row insert and delete events produce, skips the recalculation,
     * so the refresh at the end does not recurse.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() >= 0 && e.getColumn() >= 0) {
            final Channel channel = ((ChannelTableModel) e.getSource()).getChannels().get(e.getFirstRow());
            if (e.getColumn() >= 0) {
                // The vertical axis spans 22 divisions, from -11 to 11
                switch (ChannelTableModel.Columns.values()[e.getColumn()]) {
                    case AUTO_SCALE:
                        if (channel.isChannelAutoScale()) {
                            scopeChartPanel.setChannelAutoScaling(channel);
                            channel.setChannelMaximum(scopeChartPanel.getChannelUpperBound(channel));
                            channel.setChannelMinimum(scopeChartPanel.getChannelLowerBound(channel));
                            channel.setChannelScale((channel.getChannelMaximum() - channel.getChannelMinimum()) / ScopeChartPanel.MAXIMUM_Y_DIVISION);
                            scopeChartPanel.getChartPanel().getChart().getXYPlot().getRangeAxis(0).setRange(new Range(-11, 11));
                        }
                        break;
                    case MINIMUM:
                    case MAXIMUM:
                        // Minimum and maximum are authoritative here: scale is the span over 22
                        // and offset the midpoint, e.g. minimum 0 and maximum 10 give scale about
                        // 0.4545 and offset 5.
                        channel.setChannelScale((channel.getChannelMaximum() - channel.getChannelMinimum()) / ScopeChartPanel.MAXIMUM_Y_DIVISION);
                        channel.setChannelOffset((channel.getChannelMaximum() + channel.getChannelMinimum()) / 2);
                        scopeChartPanel.setChannelRangeAxis(channel);
                        break;
                    case SCALE:
                    case OFFSET:
                        // Scale and offset are authoritative here: limits are offset plus or minus
                        // 11 divisions, e.g. scale 2 and offset 3 give minimum -19 and maximum 25.
                        channel.setChannelMinimum((-11 * channel.getChannelScale()) + channel.getChannelOffset());
                        channel.setChannelMaximum((11 * channel.getChannelScale()) + channel.getChannelOffset());
                        channel.setChannelOffset((channel.getChannelMaximum() + channel.getChannelMinimum()) / 2);
                        scopeChartPanel.setChannelRangeAxis(channel);
                        break;
                    default:
                        break;
                }
                // Visibility, axis visibility and colour are reapplied after any column edit so
                // changes to those columns also reach the chart.
                scopeChartPanel.setChannelVisible(channel);
                scopeChartPanel.setChannelAxisVisible(channel);
                scopeChartPanel.setChannelColor(channel);
                updateChannelTable();
            }
        }
    }
}
