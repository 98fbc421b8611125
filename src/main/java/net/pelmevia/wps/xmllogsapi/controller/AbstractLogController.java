/*
 * Base of the log controllers that device extensions declare in their catalogue Lookup folder. A
 * controller reads a log file of its resource into the inherited logs map, turns its entries into
 * rows of the log window's table, reads new entries from the device and saves the file. The log
 * window and the controller talk through property changes: the window sends "RunLogAutoRefresh",
 * "RunLogRead" and "RunLogExport", and the controller answers on getSupport() with "LogsUpdate",
 * "LogsClear", "LogsLoad" and the three "LogsStatus...Update" texts.
 */
package net.pelmevia.wps.xmllogsapi.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import au.com.bytecode.opencsv.CSVWriter;

import net.pelmevia.wps.opencsv.ui.CSVFileChooserPanel;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public abstract class AbstractLogController implements PropertyChangeListener, ResourceLookup {

    /** Folder of a resource that holds its log files. */
    public static final String LOG_FOLDER = "logs";

    /**
     * Kind of a log entry. Log files store the ordinal as the entry's type, so the order of the
     * constants is part of the file format.
     */
    public enum LOG_TYPE {
        ALARM, FAULT, EVENT;

        public ImageIcon getIcon() {
            return ImageUtilities.loadImageIcon("net/pelmevia/wps/xmllogsapi/resources/" + name().toLowerCase() + ".png", false);
        }

        @Override
        public String toString() {
            return NbBundle.getMessage(AbstractLogController.class, "LOG_TYPE_" + name());
        }
    }

    /** Entries of the log file by key; null until load or newEmpty. */
    protected Map<String, Object> logs;
    protected Resource resource;
    protected JAXBContext jaxbContext;
    protected Marshaller marshal;
    protected Unmarshaller unmarshal;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private DataObject dataObject;
    private boolean autoRefresh;

    public abstract void createJAXB();

    /** Writes an empty log file and starts an empty history. */
    public abstract boolean newEmpty(File file);

    public abstract void appendLog(Object log, DefaultTableModel model, Resource resource, boolean persist);

    public abstract ETableColumnModel getTableColumnModel(ETable table);

    public abstract void load();

    public abstract void readLog(Integer force);

    public abstract void store();

    public abstract void save();

    public abstract void destroyListeners();

    public abstract void startMonitoring();

    public abstract void stopMonitoring();

    public abstract boolean isMonitoringRunning();

    public abstract short getLogAddress();

    @Override
    public abstract ResourceLookup createResourceLookup();

    public boolean canReadOnline() {
        return true;
    }

    public boolean canReadSingle() {
        return true;
    }

    public boolean showCurrentAlarm() {
        return true;
    }

    public boolean showCurrentFault() {
        return true;
    }

    public boolean showCurrentEvent() {
        return false;
    }

    public boolean initButtons() {
        return true;
    }

    public void updateCurrentStatus() {
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public PropertyChangeSupport getSupport() {
        return support;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * @return the resource set on this controller, else the one that owns the bound log file
     */
    public Resource getResource() {
        if (resource == null && dataObject != null) {
            resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        }
        return resource;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public CommunicationSupportProvider getCommSupport() {
        return getResource().getLookup().lookup(CommunicationSupportProvider.class);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Loads the log file and adds a row for each of its entries. */
    public void loadTable(DefaultTableModel model, Resource resource) {
        load();
        if (logs != null) {
            for (Object log : new ArrayList<>(logs.values())) {
                appendLog(log, model, resource, false);
            }
        }
    }

    /**
     * Creates a new log file in the resource's log folder, opens it and reads the device's log
     * into it, as the read action of the log folder does.
     */
    public void readLogAction() {
        try {
            FileObject folder = FileUtil.createFolder(getResource().getResourceFolder(), LOG_FOLDER);
            String name = "Log " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
            File file = new File(FileUtil.toFile(folder), name + ".log");
            if (newEmpty(file)) {
                folder.refresh();
                Node node = DataObject.find(FileUtil.toFileObject(file)).getNodeDelegate();
                OpenCookie open = node.getLookup().lookup(OpenCookie.class);
                if (open != null) {
                    open.open();
                }
                AbstractLogController controller = node.getLookup().lookup(AbstractLogController.class);
                controller.setAutoRefresh(false);
                controller.readLog(null);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "RunLogAutoRefresh":
                setAutoRefresh((Boolean) evt.getNewValue());
                if (isAutoRefresh()) {
                    readLog(null);
                }
                break;
            case "RunLogRead":
                readLog(null);
                break;
            case "RunLogExport":
                export((TooltipTableModel) evt.getNewValue());
                break;
            default:
                break;
        }
    }

    /** Writes the header and the rows of the table to a CSV file that the user picks. */
    private void export(TooltipTableModel model) {
        CSVFileChooserPanel chooser = new CSVFileChooserPanel();
        String name = dataObject != null ? dataObject.getName() : "Log";
        chooser.getFileChooser().setSelectedFile(new File(System.getProperty("user.home"), name + ".csv"));
        if (chooser.getFileChooser().showSaveDialog(WindowManager.getDefault().getMainWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getFileChooser().getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".csv")) {
            file = new File(file.getParentFile(), file.getName() + ".csv");
        }
        char separator = chooser.getBtnComma1().isSelected() ? ',' : ';';
        char quote = chooser.getBtnDoubleQuote1().isSelected() ? '"' : CSVWriter.NO_QUOTE_CHARACTER;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeCsv(model, new CSVWriter(out, separator, quote));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    static void writeCsv(TooltipTableModel model, CSVWriter writer) throws IOException {
        String[] header = new String[model.getColumnCount()];
        for (int c = 0; c < header.length; c++) {
            header[c] = model.getColumnName(c);
        }
        List<String[]> lines = new ArrayList<>();
        lines.add(header);
        for (int r = 0; r < model.getRowCount(); r++) {
            String[] line = new String[header.length];
            for (int c = 0; c < header.length; c++) {
                Object value = model.getValueAt(r, c);
                line[c] = value == null ? "" : value.toString();
            }
            lines.add(line);
        }
        writer.writeAll(lines);
        writer.flush();
    }
}
