/*
 * Turns semicolon-separated log lines into rows of a tooltip table. The first line becomes the
 * header, with a Description column inserted right after each Code column. For later lines, a
 * failure code taken from field 1 or field 3 is looked up through the resource's
 * AbstractParametersFailure, which fills the description cell and the row tooltip with help text.
 * Lines are kept in the inherited logs map: load fills it once from the primary file, and readLog
 * clears it before handing the read to SSWReadLog. Monitoring, saving and online reading are
 * no-ops or report false.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.logs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmllogsapi.controller.TooltipTableModel;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersFailure;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailure;
import net.pelmevia.wps.xmlvarmap.VarmapController;

import org.apache.commons.lang.ArrayUtils;
import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class LogController extends AbstractLogController implements ChangeListener {

    private VarmapController varmapController;

    /**
     * Header name that triggers the insertion of a Description column right after it.
     */
    private final String CSV_COLUMN_CODE = "Code";

    /**
     * Name of the inserted column; appendLog checks whether it sits at index 2 or 3 to decide
     * which field holds the code.
     */
    private final String CSV_COLUMN_DESCRIPTION = "Description";

    /**
     * Used as a regex by String.split, where a semicolon is matched literally.
     */
    private final String CSV_COLUMN_SEPARATOR = ";";

    /**
     * Holding register where the device keeps its event log (see SSWReadLog).
     */
    private static final short LOG_ADDRESS = 6000;

    @Override
    public void createJAXB() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean newEmpty(File file) {
        try {
            file.createNewFile();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return false;
        }
        return true;
    }

    @Override
    public void appendLog(Object data, DefaultTableModel model, Resource resource, boolean persist) {
        TooltipTableModel tableModel = (TooltipTableModel) model;
        String text = (String) data;
        String failureHelpTooltip = "";
        // A header is built when nothing has been persisted yet or the table has no columns, and
        // header lines never become rows. For example, "Date;Code;Value" gives the columns Date,
        // Code, Description, Value.
        if (logs.isEmpty() || tableModel.getColumnCount() == 0) {
            String[] split = text.split(CSV_COLUMN_SEPARATOR);
            // Dropping the old columns first keeps a rebuilt header from being appended after the
            // previous one.
            tableModel.setColumnCount(0);
            for (String column : split) {
                tableModel.addColumn(column);
                if (column.equals(
                        CSV_COLUMN_CODE)) {
                    tableModel.addColumn(
                            CSV_COLUMN_DESCRIPTION);
                }

            }
        } else {
            String[] split = text.split(CSV_COLUMN_SEPARATOR);
            // The row is sized to the header, so extra fields are dropped and missing ones are
            // padded below.
            Object[] cols = new Object[tableModel.getColumnCount()];
            // Description at index 2 means Code was header field 1, so field 1 is the code. Its
            // description is spliced in at index 2, shifting the later fields right to line up
            // with the header.
            if (tableModel.getColumnName(
                    2).equals(CSV_COLUMN_DESCRIPTION)) {
                if (split.length >= 2) {
                    String code = split[1].trim();
                    Map.Entry<String, String> descriptionAndHelp = new AbstractMap.SimpleEntry<>("", "");
                    try {
                        descriptionAndHelp = propertiesFileInfo(code);
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        // Not a failure code; the description and tooltip stay empty.
                    }
                    split = (String[]) ArrayUtils.add(split, 2, descriptionAndHelp.getKey());
                    failureHelpTooltip = descriptionAndHelp.getValue();
                }
            } else if (tableModel.getColumnName(
                    3).equals(CSV_COLUMN_DESCRIPTION)) {
                // Field 3 is treated as a code only when it exists and, once trimmed, starts with
                // A or F; its description is then inserted at index 3.
                if (split.length >= 4) {
                    String code = split[3].trim();
                    if (code.startsWith("A") || code.startsWith("F")) {
                        try {
                            Map.Entry<String, String> descriptionAndHelp = propertiesFileInfo(code);
                            split = (String[]) ArrayUtils.add(split, 3, descriptionAndHelp.getKey());
                            failureHelpTooltip = descriptionAndHelp.getValue();
                        } catch (NumberFormatException ex) {
                            // Not a failure code; no description is inserted.
                        }
                    }
                }
            }
            // Indexes past the end of split throw and are filled with a single space. For example,
            // two fields in a four-column table give field0, field1, " ", " ".
            for (int i = 0; i < cols.length; i++) {
                try {
                    cols[i] = split[i];
                } catch (Exception ex) {
                    cols[i] = " ";
                }
            }
            // The tooltip stays an empty string when no code was looked up.
            tableModel.addRowTooltip(cols, failureHelpTooltip);
        }
        // Only persisted lines enter logs, with the line as both key and value, so duplicate lines
        // collapse into one entry. A persisted header makes logs non-empty, so the lines after it
        // become rows.
        if (persist) {
            logs.put(text, text);
        }
    }

    /**
     * Returns the description as the key and the help text as the value; both stay empty when no
     * ParamFailure exists for the code.
     */
    private Map.Entry<String, String> propertiesFileInfo(String code) {
        String description = "";
        String help = "";
        // Rejects codes whose part after the prefix letter is not numeric
        Integer.parseInt(code.substring(1));
        ParamFailure paramFailure = getResource().getLookup().lookup(AbstractParametersFailure.class).getParamFailure(code);
        if (paramFailure != null) {
            description = paramFailure.getVariableText().getText();
            help = paramFailure.getParamFailureHelp().getVariableText().getText();
        }
        return new AbstractMap.SimpleEntry<>(description, help);
    }

    @Override
    public ETableColumnModel getTableColumnModel(ETable table
    ) {
        // A new default column model on each call, independent of the table passed in.
        return new ETableColumnModel();
    }

    @Override
    public void load() {
        try {
            List<String> lines = getDataObject().getPrimaryFile().asLines(
                    "UTF-8");
            if (logs == null) {
                logs = new LinkedHashMap<>();
                lines.stream().forEach(line
                        -> logs.put(line, line));
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void readLog(Integer paramForce
    ) {
        // Entries are cleared and LogsClear is fired before the read starts, so listeners on the
        // shared support empty their views before new events arrive.
        logs.clear();
        getSupport().firePropertyChange("LogsClear", false, true);
        SSWReadLog logEvent = SSWReadLog.of(getSupport(), getDataObject().getPrimaryFile());
        logEvent.readEvent(getLogAddress());
    }

    @Override
    public void store() {
    }

    @Override
    public void save() {
    }

    @Override
    public void destroyListeners() {
    }

    /**
     * Monitoring is not offered: start and stop do nothing, and isMonitoringRunning always reports
     * false.
     */
    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }

    @Override
    public boolean isMonitoringRunning() {
        return false;
    }

    @Override
    public void stateChanged(ChangeEvent ce
    ) {
    }

    @Override
    public boolean canReadOnline() {
        return false;
    }

    @Override
    public boolean showCurrentAlarm() {
        return false;
    }

    @Override
    public boolean showCurrentFault() {
        return false;
    }

    /**
     * Resolved lazily and cached. The resource comes from the primary file's owner if it is not
     * already set, and the controller comes from its lookup. A null lookup result is not cached,
     * so it is retried on the next call.
     */
    public VarmapController getVarmapController() {
        if (varmapController == null) {
            if (resource == null) {
                resource = Resource.fileOwnerQuery(getDataObject().getPrimaryFile());
            }
            varmapController = resource.getLookup().lookup(VarmapController.class);
        }
        return varmapController;
    }

    @Override
    public short getLogAddress() {
        return LOG_ADDRESS;
    }

    @Override
    public ResourceLookup createResourceLookup() {
        LogController contr = new LogController();
        contr.setResource(resource);
        return contr;
    }

}
