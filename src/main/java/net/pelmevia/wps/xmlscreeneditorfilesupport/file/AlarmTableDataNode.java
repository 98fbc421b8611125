/*
 * The node of a resource's alarm table. Its lookup adds the table's controller, which the alarm
 * window edits and the compiler reads: it reads the file into an Alarm model (a new table when the
 * file is empty), fills the window's panel with it (load), writes the panel back (store) and the
 * model into the file (save).
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.Alarm;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.Row;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.TextVariable;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel.AlarmMainPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class AlarmTableDataNode extends DataNode {

    public AlarmTableDataNode(AlarmTableDataObject obj, Lookup lookup) {
        // The lookup joins the given one with a single AlarmController made here for this data
        // object, so every lookup of the controller through this node returns the same instance,
        // with its cached model and panel.
        super(obj, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(new AlarmController(obj))));
        setIconBaseWithExtension("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_alarm_16.png");
    }

    @Override
    public String getDisplayName() {
        return getDataObject().getName();
    }

    @Override
    public boolean canRename() {
        // Together with canDestroy and canCut, this keeps the node from being renamed, deleted or
        // cut through the node's actions.
        return false;
    }

    @Override
    public boolean canDestroy() {
        return false;
    }

    @Override
    public boolean canCut() {
        return false;
    }

    /**
     * The calls go load, then edits in the panel, then store, then save: load fills the panel from
     * the cached model, store copies the panel into that model, and save writes the model to the
     * file, so a save without a store writes the model as last loaded or stored.
     */
    public static class AlarmController extends AbstractAlarmController {

        /** The alarms the device keeps in its history. */
        public static final int MAX_ALARM_HISTORY_ROW = 100;

        /**
         * The variable groups both variable editors offer.
         */
        private static final List<EnumGroup> GROUPS = Arrays.asList(EnumGroup.GLOBAL, EnumGroup.GLOBAL_RETAIN,
                EnumGroup.GLOBAL_SYSTEM, EnumGroup.GLOBAL_IO, EnumGroup.GLOBAL_NETWORK);

        private final DataObject dataObject;
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);
        /**
         * Read from the file on the first getAlarm and kept; later calls do not reread the file.
         */
        private Alarm alarm;
        private AlarmMainPanel component;
        /** True while load fills the panel, whose events are then no edits. */
        private boolean loading;

        public AlarmController(DataObject dataObject) {
            this.dataObject = dataObject;
        }

        private static JAXBContext context() throws JAXBException {
            return JAXBContext.newInstance(Alarm.class);
        }

        @Override
        public Alarm getAlarm() {
            if (alarm == null) {
                try (InputStream in = dataObject.getPrimaryFile().getInputStream()) {
                    // An empty file gives a new table instead of being unmarshalled.
                    alarm = dataObject.getPrimaryFile().getSize() == 0 ? newAlarm() : (Alarm) context().createUnmarshaller().unmarshal(in);
                } catch (IOException | JAXBException ex) {
                    // A read or parse failure is printed and replaced by a new table, which a
                    // later save writes over the file.
                    Exceptions.printStackTrace(ex);
                    alarm = newAlarm();
                }
            }
            return alarm;
        }

        /** An empty table that keeps all alarms in one CSV file a day. */
        public static Alarm newAlarm() {
            Alarm table = new Alarm();
            table.setFileFormat(ALARM_FILE_TYPE.CSV.name());
            table.setType(ALARM_TYPE.ALL.name());
            table.setFileInterval(ALARM_FILE_INTERVAL.DAILY.name());
            // The count is kept as a string; load reads it with Integer.parseInt and store writes
            // it back with String.valueOf.
            table.setNumberOfFiles("1");
            return table;
        }

        @Override
        public int getMaxAlarmHistoryRow() {
            return MAX_ALARM_HISTORY_ROW;
        }

        @Override
        public AlarmMainPanel getComponent() {
            if (component == null) {
                component = new AlarmMainPanel();
                // The project's GlobalVariables is looked up once, when the panel is built, and
                // both editor suppliers below use that same object.
                GlobalVariables variables = Resource.fileOwnerQuery(dataObject.getPrimaryFile()).getLookup().lookup(GlobalVariables.class);
                // Each supplier builds a new VariablesEditController on every call, over GROUPS:
                // the first with the BOOL type, the second with STRING and BOOL.
                component.setVariableEditors(() -> {
                    VariablesEditController controller = new VariablesEditController();
                    controller.load(variables, new String[]{"BOOL"}, GROUPS);
                    return controller.getComponent();
                }, () -> {
                    VariablesEditController controller = new VariablesEditController();
                    controller.load(variables, GROUPS, new String[]{"STRING", "BOOL"});
                    return controller.getComponent();
                });
                // Panel changes are passed on as the controller's own event only outside load; old
                // false and new true always differ, so PropertyChangeSupport never drops the
                // event.
                component.addPropertyChangeListener(AlarmMainPanel.PROP_ALARM_CHANGED, e -> {
                    if (!loading) {
                        support.firePropertyChange(AlarmMainPanel.PROP_ALARM_CHANGED, false, true);
                    }
                });
            }
            return component;
        }

        @Override
        public void load() {
            // Set before any panel setter runs, and reset in finally even when a value fails to
            // parse, so the panel events from filling are not taken as edits.
            loading = true;
            try {
                Alarm table = getAlarm();
                AlarmMainPanel panel = getComponent();
                // A non-zero alarm value turns general alarms on; store writes back 1 or 0.
                panel.setGeneralAlarms(table.getAlarm() != 0);
                // valueOf throws for a name its enum lacks, and that exception leaves load after
                // loading is reset.
                panel.setFileFormat(ALARM_FILE_TYPE.valueOf(table.getFileFormat()));
                panel.setType(ALARM_TYPE.valueOf(table.getType()));
                panel.setFileInterval(ALARM_FILE_INTERVAL.valueOf(table.getFileInterval()));
                panel.setNumberOfFiles(Integer.parseInt(table.getNumberOfFiles()));
                DefaultTableModel model = panel.getTableModel();
                // Clears the old rows so that a second load does not append to them.
                model.setRowCount(0);
                for (Row row : table.getRows()) {
                    // The array order must match the COLUMNS ordinals that store reads; a row with
                    // no select value shows as selected.
                    model.addRow(new Object[]{row.getMarker(), EDGE.valueOf(row.getTransition()), row.getText1(),
                        row.getTextVariable(), row.isSelect() == null || row.isSelect()});
                }
            } finally {
                loading = false;
            }
        }

        @Override
        public void store() {
            if (component == null) {
                // Before the panel is built there is nothing to copy, and the model keeps its
                // values.
                return;
            }
            if (component.getTable().isEditing()) {
                // Commits a cell still being edited, so the typed value reaches the table model
                // before it is read.
                component.getTable().getCellEditor().stopCellEditing();
            }
            // Store only updates the cached model; the file changes on save.
            Alarm table = getAlarm();
            table.setAlarm(component.isGeneralAlarms() ? 1 : 0);
            table.setFileFormat(component.getFileFormat().name());
            table.setType(component.getType().name());
            table.setFileInterval(component.getFileInterval().name());
            table.setNumberOfFiles(String.valueOf(component.getNumberOfFiles()));
            // The rows are rebuilt from the table model, in its order, so rows removed in the
            // panel disappear.
            table.getRows().clear();
            DefaultTableModel model = component.getTableModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                Row row = new Row();
                row.setMarker((String) model.getValueAt(i, AlarmMainPanel.COLUMNS.VARIABLE.ordinal()));
                // The EDGE cell holds an EDGE constant, stored by its name.
                row.setTransition(((EDGE) model.getValueAt(i, AlarmMainPanel.COLUMNS.EDGE.ordinal())).name());
                row.setText1((String) model.getValueAt(i, AlarmMainPanel.COLUMNS.TEXT1.ordinal()));
                row.setTextVariable((TextVariable) model.getValueAt(i, AlarmMainPanel.COLUMNS.TEXT2.ordinal()));
                row.setSelect((Boolean) model.getValueAt(i, AlarmMainPanel.COLUMNS.SELECTED.ordinal()));
                table.getRows().add(row);
            }
        }

        @Override
        public void save() {
            try (OutputStream out = dataObject.getPrimaryFile().getOutputStream()) {
                javax.xml.bind.Marshaller marshaller = context().createMarshaller();
                marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(getAlarm(), out);
                // Marked unmodified only after the marshal succeeds; on failure the error is
                // printed and the modified state stays as it was.
                dataObject.setModified(false);
            } catch (IOException | JAXBException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            support.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            support.removePropertyChangeListener(listener);
        }
    }
}
