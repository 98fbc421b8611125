/*
 * Reads a drive's fault and alarm history over Modbus, keeps it in a map keyed by type, id and
 * timestamp, and stores that map as a JAXB XML file. `load` fills the map from the data object's
 * file, `readLog` adds entries it has not seen, and `save` writes the whole map back. `readLog`
 * runs on a background request processor. It registers listeners on the status registers, which
 * `stateChanged` and `updateCurrentStatus` then use to push live fault and alarm text. `appendLog`
 * and `getTableColumnModel` show entries in a six-column table whose columns line up one to one.
 */
package net.pelmevia.wps.wpsresourceprojectmvw3000extension.logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectmvw3000extension.logs.xmlclasses.Logdata;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailure;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;
import net.pelmevia.wps.xmlvarmap.VarmapController;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * It listens to its own Modbus variables: `readLog` passes `this` as the listener, and
 * `stopMonitoring` removes the same listeners by varmap.
 */
public class LogController extends AbstractLogController implements ChangeListener {

    /**
     * Set by `startMonitoring` and cleared by `stopMonitoring`, so the listener removal and the
     * "-" status events run once per start.
     */
    private boolean isMonitoring;
    private VarmapController varmapController;
    /**
     * Holds the Modbus variables under the keys "PAR_68", "PAR_5002", "PAR_5009" and "PAR_5200".
     * `readLog` uses literal strings equal to the constants below. While the map is empty,
     * `readLog` registers the three status listeners. The monitoring thread reads it while
     * `readLog` and `stopMonitoring` fill and empty it, so it is a synchronized map.
     */
    private final Map<String, CommVariable.ModbusVariable<Short>> parameters = Collections.synchronizedMap(new HashMap<>());
    public static final String PARAM_ESTADO = "P0006";
    public static final String PAR_68 = "PAR_68";
    public static final String PAR_5002 = "PAR_5002";
    public static final String PAR_5009 = "PAR_5009";
    public static final String PAR_5200 = "PAR_5200";
    
    /**
     * These are register addresses for the variables that `readLog` creates for
     * `updateCurrentStatus`.
     */
    private final short currentErrorAddress = 68;
    private final short failureAddress = 5002;
    private final short alarmAddress = 5009;

    /**
     * The history block starts at this register. `readLog` also uses it as the base for each
     * entry's millisecond offset and compares `paramForce` against it.
     */
    public static final short LOG_ERROR_ADDRESS = 5200;

    public LogController() {
    }

    @Override
    public LogController createResourceLookup() {
        // The copy gets its own empty `parameters` map and monitoring flag, and shares only the
        // resource.
        LogController contr = new LogController();
        contr.setResource(resource);
        return contr;
    }

    public void createJAXB() {
        // Builds the context, unmarshaller and marshaller once. If `JAXBException` is thrown, they
        // stay unset and the next call tries again.
        if (jaxbContext == null) {
            try {
                jaxbContext = JAXBContext.newInstance(Logdata.class);
                unmarshal = jaxbContext.createUnmarshaller();
                marshal = jaxbContext.createMarshaller();
            } catch (JAXBException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public boolean newEmpty(File file) {
        createJAXB();
        Logdata emptySearchlist = new Logdata();
        // The in-memory map is reset even when writing the file fails.
        logs = new HashMap<>();
        try {
            marshal.marshal(emptySearchlist, file);
            return true;
        } catch (JAXBException ex) {
            return false;
        }
    }

    public void appendLog(Object log, DefaultTableModel model, Resource resource, boolean createFile) {

        // The object must be a `Logdata.Log`. Its type string is parsed as an index into
        // `LOG_TYPE.values()`, matching the ordinal that `prepareLog` stores, so "1" selects the
        // second constant.
        Logdata.Log l = (Logdata.Log) log;
        Date dt = null;
        if (l.getDatetime() != null) {
            dt = l.getDatetime().toGregorianCalendar().getTime();
        }

        String _p = "" + l.getPosition();
        String _id = "" + l.getFailureId();
        String _state = "" + l.getFailureState();
        String _desc = l.getFailureDescription();

        // The row order is position, type, date, code, state, description, the same order in which
        // `getTableColumnModel` adds its columns.
        model.addRow(new Object[]{_p, LOG_TYPE.values()[Integer.valueOf(l.getType())],
            dt, ((l != null) ? _id : ""),
            ((l != null) ? _state : ""),
            ((l != null) ? _desc : "")});
    }

    public ETableColumnModel getTableColumnModel(ETable table) {

        ETableColumn colPosition = new ETableColumn(table);
        colPosition.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_ID"));
        colPosition.setWidth(40);
        colPosition.setMaxWidth(60);
        colPosition.setMinWidth(30);

        ETableColumn colType = new ETableColumn(table);
        colType.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_TYPE"));
        colType.setWidth(100);
        colType.setMaxWidth(200);
        colType.setMinWidth(100);

        ETableColumn colDate = new ETableColumn(table);
        colDate.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_DATETIME"));
        colDate.setWidth(200);
        colDate.setMinWidth(200);
        colDate.setMaxWidth(300);

        ETableColumn colId = new ETableColumn(table);
        colId.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_CODE"));
        colId.setWidth(100);
        colId.setMaxWidth(200);
        colId.setMinWidth(100);

        ETableColumn colState = new ETableColumn(table);
        colState.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_STATE"));
        colState.setWidth(100);
        colState.setMaxWidth(200);
        colState.setMinWidth(100);

        ETableColumn colDescription = new ETableColumn(table);
        colDescription.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_DESCRIPTION"));
        colDescription.setWidth(600);
        colDescription.setMaxWidth(700);
        colDescription.setMinWidth(600);

        ETableColumnModel model = new ETableColumnModel();
        model.addColumn(colPosition);
        model.addColumn(colType);
        model.addColumn(colDate);
        model.addColumn(colId);
        model.addColumn(colState);
        model.addColumn(colDescription);
        // Sorts ascending on position, which is a zero-padded string such as "007". Text order
        // therefore matches numeric order up to "999".
        model.setColumnSorted(colPosition, true, 1);

        return model;
    }

    public void load() {
        InputStream in = null;
        try {
            createJAXB();

            in = getDataObject().getPrimaryFile().getInputStream();
            // The local `logs` shadows the field. File entries go into the field only when it is
            // still null, so an already filled map ignores the file.
            Logdata logs = (Logdata) unmarshal.unmarshal(in);
            if (this.logs == null) {
                this.logs = new HashMap<>();
                logs.getLog().forEach((log) -> {
                    this.logs.put(genLogKey(log), log);
                });
            }

        } catch (FileNotFoundException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public String genLogKey(Logdata.Log log) {
        // `getDatetime()` must be non-null. For type "1", id "0023" and a date, the key is "10023"
        // followed by the XML date string. `readLog` drops entries without a date before building
        // keys.
        return log.getType() + log.getFailureId() + log.getDatetime().toString();
    }

    public Logdata.Log prepareLog(int _p, Integer _type, String _id, String _state, String _descr) {
        Logdata.Log tmpLog = new Logdata.Log();
        try {
            // Position is one-based and padded to three digits: 0 gives "001" and 41 gives "042".
            tmpLog.setPosition(String.format("%03d", _p + 1));
            tmpLog.setType(String.valueOf(_type));
            tmpLog.setFailureId(_id);
            tmpLog.setFailureState(_state);
            tmpLog.setFailureDescription(_descr);
        } catch (NumberFormatException ex) {
            System.out.println(ex);
        }
        return tmpLog;
    }

    public void readLog(Integer paramForce) {
        // The whole read runs off the calling thread. The progress handle is started with 100
        // units, which matches the 0 to 99 positions computed below.
        RequestProcessor.getDefault().post(() -> {
            boolean flagFail = false;
            ProgressHandle handle = ProgressHandleFactory.
                    createSystemHandle(NbBundle.getMessage(LogController.class,
                    "LogCloneableTopComponent.LOG_LOAD"));
            handle.start(100);
            try {
                // The three status listeners are created only on the first call, or whenever the
                // map is empty. Later calls reuse them until `stopMonitoring` removes them from
                // the manager and empties the map.
                if (parameters.isEmpty()) {
                    VarmapModbus varmapModbusPar68 = new VarmapModbus();
                    varmapModbusPar68.setBitsize((short) 16);
                    varmapModbusPar68.setIsInput(false);
                    varmapModbusPar68.setMsb(true);
                    varmapModbusPar68.setAddress(currentErrorAddress);
                    CommVariable.ModbusVariable<Short> modbusVariablePar68 = new CommVariable.ModbusVariable<>(Short.class, getCommSupport(), varmapModbusPar68, false);
                    // Each status variable is replaced by the one that the monitoring manager
                    // registers with `this` as listener. That is the instance
                    // `updateCurrentStatus` later reads.
                    modbusVariablePar68 = getCommSupport().getMonitoringManager().createCommVariableListener(Short.class, varmapModbusPar68, modbusVariablePar68.getData(), this);

                    VarmapModbus varmapModbusPar5002 = new VarmapModbus();
                    varmapModbusPar5002.setBitsize((short) 16);
                    varmapModbusPar5002.setIsInput(false);
                    varmapModbusPar5002.setMsb(true);
                    varmapModbusPar5002.setAddress(failureAddress);
                    CommVariable.ModbusVariable<Short> modbusVariablePar5002 = new CommVariable.ModbusVariable<>(Short.class, getCommSupport(), varmapModbusPar5002, false);
                    modbusVariablePar5002 = getCommSupport().getMonitoringManager().createCommVariableListener(Short.class, varmapModbusPar5002, modbusVariablePar5002.getData(), this);

                    VarmapModbus varmapModbusPar5009 = new VarmapModbus();
                    varmapModbusPar5009.setBitsize((short) 16);
                    varmapModbusPar5009.setIsInput(false);
                    varmapModbusPar5009.setMsb(true);
                    varmapModbusPar5009.setAddress(alarmAddress);
                    CommVariable.ModbusVariable<Short> modbusVariablePar5009 = new CommVariable.ModbusVariable<>(Short.class, getCommSupport(), varmapModbusPar5009, false);
                    modbusVariablePar5009 = getCommSupport().getMonitoringManager().createCommVariableListener(Short.class, varmapModbusPar5009, modbusVariablePar5009.getData(), this);

                    parameters.put("PAR_68", modbusVariablePar68);
                    parameters.put("PAR_5002", modbusVariablePar5002);
                    parameters.put("PAR_5009", modbusVariablePar5009);
                }
                
            } catch (Exception ex) {
                // If the status variables cannot be set up, no history is read and no LogsUpdate
                // event is fired. The handle is still finished at the end.
                flagFail = true;
                Exceptions.printStackTrace(ex);
            }
            // Read new logs
            if (!flagFail) {

                ArrayList<Logdata.Log> logsCurrentRead = new ArrayList<>();

                // `currLogModbus` is the moving register cursor. `failureDataSource` stays at the
                // block start. The limit of 5500 leaves 300 registers, which is 100 entries of
                // three.
                short currLogModbus = LOG_ERROR_ADDRESS;
                short failureDataSource = LOG_ERROR_ADDRESS;
                short failureDataSourceLimit = 5500;

                Logdata.Log ultFalha = null;
                int position = 0;
                // This keeps its last value across entries, so an entry whose state cannot be
                // decoded shows the previous entry's state text, or "-" for the first one.
                String typeErrorEnum = "-";

                VarmapModbus varmapModbusPar5200 = new VarmapModbus();
                varmapModbusPar5200.setBitsize((short) 16);
                varmapModbusPar5200.setIsInput(false);
                varmapModbusPar5200.setMsb(true);
                varmapModbusPar5200.setAddress(currLogModbus);
                CommVariable.ModbusVariable<Short> modbusVariablePar5200 = new CommVariable.ModbusVariable<>(Short.class, getCommSupport(), varmapModbusPar5200, false);
                // A fresh variable is registered on every call and overwrites the "PAR_5200"
                // entry. It is unregistered once the scan ends.
                try {
                    modbusVariablePar5200 = getCommSupport().getMonitoringManager().createCommVariableListener(Short.class, varmapModbusPar5200, modbusVariablePar5200.getData(), this);
                } catch (RuntimeException ex) {
                    Exceptions.printStackTrace(ex);
                    handle.finish();
                    return;
                }

                parameters.put("PAR_5200", modbusVariablePar5200);
                CommVariable.ModbusVariable modbusVariable = parameters.get("PAR_5200");
                
                // The history is scanned only when auto-refresh is off. With auto-refresh on,
                // `logsCurrentRead` stays empty and an empty LogsUpdate map is fired.
                if (!isAutoRefresh()) {
                    // Each log entry takes three registers: code, date and time
                    while (true) {
                        // The position gives both the progress and the entry index. At register
                        // 5200 it is 100 - 300/3 = 0, at 5203 it is 100 - 297/3 = 1, and at 5497
                        // it is 99.
                        position = 100 - ((failureDataSourceLimit - currLogModbus) / 3);
                        handle.progress(position);
                        try {
                            // One variable is re-pointed to each register in turn. The code, date
                            // and time words are read one after another through the same object.
                            modbusVariable.getVarmapModbus().setAddress(currLogModbus);
                            modbusVariable.readData();
                            ParamFailure failure = null;
                            ParamParameter failureType = null;
                            ParamParameters paramParameters = getResource().getLookup().lookup(AbstractParametersData.class).getParameters();
                            Iterator<ParamFailure> iterator = paramParameters.getParamFailures().getParamFailure().iterator();

                            // Finds the failure definition whose id equals the low ten bits of the
                            // code word. For a word 0x2C17 that is 23.
                            while (iterator.hasNext()) {
                                ParamFailure tmpFailure = iterator.next();
                                if (Integer.valueOf(tmpFailure.getFailureId())
                                        == getNumberError(
                                                Short.toUnsignedInt((Short) modbusVariable.getData()))) {
                                    failure = tmpFailure;
                                    break;
                                }
                            }
                            
                            // For 0x2C17 the type is (11 / 2) & 0x1F = 5. This indexes the enum
                            // texts of parameter `PARAM_ESTADO`.
                            int typeError = getTypeError(
                                        Short.toUnsignedInt((Short) modbusVariable.getData()));
                            
                            if (failureType == null) {
                                for (ParamParameter tmpParam : paramParameters.getParamParameter()) {
                                    if (tmpParam.getParameterName().equals(PARAM_ESTADO)) {
                                        failureType = tmpParam;
                                        break;
                                    }
                                }
                            }
                            // The text is taken only if the index is inside the enum list.
                            // Otherwise the previous text is kept.
                            if (failureType != null && typeError < failureType.getParamEnum().size()) {
                                typeErrorEnum = failureType.getParamEnum().get(typeError).getVariableText().getText();
                            }

                            // The id is the error number padded to four digits, so 23 becomes
                            // "0023".
                            String errId = String.format("%04d", getNumberError(
                                                Short.toUnsignedInt((Short) modbusVariable.getData())));

                            // A failure type of "ALARM" or "FAULT" maps to that log type. Any
                            // other type, or no matching definition, gives EVENT. The register
                            // address passed as the id is replaced right after by the padded error
                            // number.
                            ultFalha = prepareLog(position, ((failure != null)
                                                ? ((failure.getFailureType().equals("ALARM"))
                                                        ? LOG_TYPE.ALARM.ordinal()
                                                        : ((failure.getFailureType().equals("FAULT"))
                                                                ? LOG_TYPE.FAULT.ordinal()
                                                                : LOG_TYPE.EVENT.ordinal()))
                                                : LOG_TYPE.EVENT.ordinal()),
                                        String.valueOf(currLogModbus),
                                        typeErrorEnum,
                                        (failure != null ? failure.getVariableText().getText() : ""));

                            ultFalha.setFailureId(errId);
                            ultFalha.setFailureState(typeErrorEnum);
                            ultFalha.setFailureDescription((failure != null ? failure.getVariableText().getText() : ""));

                            currLogModbus++;
                            modbusVariable.getVarmapModbus().setAddress(currLogModbus);
                            modbusVariable.readData();
                            // A date word of zero marks an empty slot. The entry is discarded and
                            // the scan stops there.
                            int logDate = Short.toUnsignedInt((Short) modbusVariable.getData());
                            currLogModbus++;
                            if (logDate > 0) {
                                modbusVariable.getVarmapModbus().setAddress(currLogModbus);
                                modbusVariable.readData();
                                int logTime = Short.toUnsignedInt((Short) modbusVariable.getData());
                                
                                // The third argument is the cursor's offset from the block start
                                // at the time word: 2 for the first entry and 5 for the second.
                                // Entries with the same seconds therefore still get different
                                // timestamps and keys.
                                ultFalha.setDatetime(getFormattedDateTime(logDate, logTime, currLogModbus - failureDataSource));

                                logsCurrentRead.add(ultFalha);
                            } else {
                                ultFalha = null;
                            }
                        } catch (Exception ex) {
                            // Any read or decode failure ends the scan. Entries already collected
                            // are still merged and sent below.
                            ultFalha = null;
                            handle.finish();
                            Exceptions.printStackTrace(ex);
                        }
                        // This third step moves the cursor from the time word to the next entry's
                        // code word, so each full pass advances it by three.
                        currLogModbus++;
                        // After the loop, `ultFalha` is non-null only when the scan stopped at the
                        // 5500 limit. Only then can the forced branch below match the last entry
                        // read.
                        if (ultFalha == null || currLogModbus >= failureDataSourceLimit) {
                            break;
                        }
                    }
                }
                try {
                    getCommSupport().getMonitoringManager().removeCommVariableListener(modbusVariablePar5200.getVarmapModbus(), this);
                } catch (RuntimeException ex) {
                    Exceptions.printStackTrace(ex);
                }

                // Only entries whose key is not yet in `logs` are sent. Each one is also added to
                // `logs`, so repeated reads of the same history send nothing new.
                HashMap<String, Logdata.Log> logsSend = new HashMap<>();

                for (Logdata.Log log : logsCurrentRead) {
                    if (log.getDatetime() == null
                            || log.getType() == null
                            || log.getFailureId() == null) {
                        continue;
                    }
                    if (logs.get(genLogKey(log)) == null) {
                        logsSend.put(genLogKey(log), log);
                        logs.put(genLogKey(log), log);
                    } else if (log == ultFalha && paramForce != null) {
                        // Force the latest log under a new key
                        Date dt = new Date();
                        // When `paramForce` equals the block start (5200), the last entry is
                        // stored again under its key prefixed with the current epoch milliseconds.
                        // The key then differs from the existing one, so the entry is sent even
                        // though it is already known.
                        if (paramForce == failureDataSource && log == ultFalha) { // é atual
                            logsSend.put(dt.getTime() + genLogKey(ultFalha), ultFalha);
                            logs.put(dt.getTime() + genLogKey(ultFalha), ultFalha);
                        }
                    }
                }
                // Listeners receive a map from key to entry that holds only what this read added.
                getSupport().firePropertyChange("LogsUpdate", false, logsSend);
            }
            handle.finish();
        });
    }

    public VarmapController getVarmapController() {
        if (varmapController == null) {
            if (resource == null) {
                // When no resource is set, it is resolved from the project that owns the primary
                // file. A null lookup result is not cached, so the next call looks it up again.
                resource = Resource.fileOwnerQuery(getDataObject().getPrimaryFile());
            }
            VarmapController contr = resource.getLookup().lookup(VarmapController.class);
            this.varmapController = contr;
        }
        return this.varmapController;
    }

    public void store() {
    }

    public void save() {
        OutputStream out = null;
        try {
            Logdata sl = new Logdata();
            // The file order follows the map's iteration order, not the position field.
            // `appendLog` readers re-sort by position.
            logs.values().stream().forEach((log) -> {
                sl.getLog().add((Logdata.Log) log);
            });

            createJAXB();
            out = getDataObject().getPrimaryFile().getOutputStream();
            // Uses the standard JAXB formatted-output property, so the XML is written indented.
            marshal.setProperty("jaxb.formatted.output", true);
            marshal.marshal(sl, out);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } catch (JAXBException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                out.close();
            } catch (NullPointerException | IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Status is refreshed only for Modbus variable changes and only while auto-refresh is on.
        // The three listeners share this one handler.
        if (e.getSource() instanceof CommVariable.ModbusVariable && isAutoRefresh()) {
            updateCurrentStatus();
        }
    }

    public void updateCurrentStatus() {

        CommVariable.ModbusVariable<Short> par68 = parameters.get("PAR_68");
        CommVariable.ModbusVariable<Short> par5002 = parameters.get("PAR_5002");
        CommVariable.ModbusVariable<Short> par5009 = parameters.get("PAR_5009");
        if (par68 == null || par5002 == null || par5009 == null) {
            return;
        }
        int nFault = Short.toUnsignedInt(par5002.getData());
        int nAlarm = Short.toUnsignedInt(par5009.getData());
        // A fault or alarm counts as active when bit 15 (0x8000) of the value at address 5002 or
        // bit 1 (value 2) of the value at address 5009 is set.
        boolean isFaultOrAlarm = ((((2 & nAlarm) > 0) || ((0x8000 & nFault) > 0)));
        short currentError = (short) par68.getData();

        // Both indicators are reset to "OK" when no error code is present or neither status bit is
        // set.
        if (currentError == 0 || !isFaultOrAlarm) {
            getSupport().firePropertyChange("LogsStatusFailUpdate", false, "OK");
            getSupport().firePropertyChange("LogsStatusAlarmUpdate", false, "OK");
            return;
        }

        // The text starts as the padded error code, for example "0023". If a definition with that
        // id exists, the first letter of its type is put in front, giving "F0023" for "FAULT".
        String msgFail = String.format("%04d", currentError);
        ParamParameters paramParameters = getResource().getLookup().lookup(AbstractParametersData.class).getParameters();
        Iterator<ParamFailure> iterator = paramParameters.getParamFailures().getParamFailure().iterator();
        while (iterator.hasNext()) {
            ParamFailure tmpFailure = iterator.next();
            if (Short.valueOf(tmpFailure.getFailureId()) == currentError) {
                msgFail = tmpFailure.getFailureType().substring(0, 1).concat(msgFail);
                break;
            }
        }
        // An "F" text updates only the fault indicator and leaves the alarm one unchanged. An "A"
        // text clears the fault indicator and sets the alarm one. A code with no matching
        // definition fires no event at all.
        if (msgFail.startsWith("F")) {
            getSupport().firePropertyChange("LogsStatusFailUpdate", false, msgFail);
        } else if (msgFail.startsWith("A")) {
            getSupport().firePropertyChange("LogsStatusFailUpdate", false, "OK");
            getSupport().firePropertyChange("LogsStatusAlarmUpdate", false, msgFail);
        }
    }

    public void destroyListeners() {
        stopMonitoring();
    }

    public void startMonitoring() {
        // Only the flag is set here. The status listeners themselves are registered by `readLog`.
        isMonitoring = true;
    }

    public void stopMonitoring() {
        if (isMonitoring
                ) {
            isMonitoring = false;
            // Listeners are removed only if `readLog` has created them. The map is then emptied,
            // so a later `readLog` registers them again.
            if (!parameters.isEmpty() && parameters.get("PAR_68") != null) {
                getCommSupport().getMonitoringManager().removeCommVariableListener(parameters.get("PAR_68").getVarmapModbus(), this);
                getCommSupport().getMonitoringManager().removeCommVariableListener(parameters.get("PAR_5002").getVarmapModbus(), this);
                getCommSupport().getMonitoringManager().removeCommVariableListener(parameters.get("PAR_5009").getVarmapModbus(), this);
                parameters.clear();
            }
            setAutoRefresh(false);

            // "-" marks both indicators as not monitored, unlike "OK", which `updateCurrentStatus`
            // sends when nothing is active.
            getSupport().firePropertyChange("LogsStatusAlarmUpdate", false, "-");
            getSupport().firePropertyChange("LogsStatusFailUpdate", false, "-");
        }
    }

    public boolean isMonitoringRunning() {
        return isMonitoring;
    }

    public short getLogAddress() {
        return LOG_ERROR_ADDRESS;
    }

    /**
     * Method to get the error type.
     * bit 11-15
     * 
     * @param val
     * @return the error type index
     */
    private int getTypeError(int val) {
        // For non-negative input this equals (val >> 11) & 0x1F.
        return ((((val >> 10) / 2) & 0x1F));
    }

    /**
     * Method to get Error Number.
     * bit 0-9
     * 
     * @param val
     * @return the error number
     */
    private int getNumberError(int val) {
        return val & 0x3FF;
    }

    // Date and time words form the seconds value; uID is added as milliseconds
    private XMLGregorianCalendar getFormattedDateTime(int logDate, int logTime, int uID) throws DatatypeConfigurationException, ParseException {
        // The date word fills the upper 16 bits and the time word the lower 16. Because the time
        // is below 65536, the XOR works as an OR: date 1 and time 2 give 65538. A date word of
        // 0x8000 or more makes the int negative.
        Integer date = new Integer(logDate << 16 ^ logTime);
        GregorianCalendar c = new GregorianCalendar();
        // The seconds are turned into milliseconds and the offset is added, so 65538 seconds with
        // offset 2 gives 65538002 ms. The calendar uses the default time zone.
        c.setTimeInMillis(date.longValue() * 1000 + uID);
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
    }
}
