/*
 * Keeps a fault and alarm history for an inverter resource. It reads eighteen Modbus parameters
 * and turns each group of four into a Logdata.Log. The logs go into the inherited logs map, keyed
 * by genLogKey, so repeated reads add only entries not seen before. New entries reach listeners as
 * a "LogsUpdate" property change, and appendLog turns a log into a table row whose columns match
 * getTableColumnModel. load or newEmpty must run before readLog or save so that logs is not null.
 * The alarm and fault code registers are watched through the monitoring manager, and stateChanged
 * reacts to them by re-reading the log and publishing the current status text.
 */
package net.pelmevia.wps.wpsresourceprojectcfw900extension.logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsresourceprojectssw900extension.logs.xmlclasses.Logdata;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailure;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;
import net.pelmevia.wps.xmlvarmap.VarmapController;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class LogController extends AbstractLogController implements ChangeListener {

    /**
     * Last alarm code read from PAR_0030, and below it the last fault code read from PAR_0035; 0
     * means none is active and shows as "OK" in updateCurrentStatus.
     */
    private Integer current_alarm = 0;
    private Integer current_fail = 0;
    /**
     * Set by startMonitoring when the code listeners are registered; stopMonitoring checks it so
     * that listeners are removed and "-" is published only once.
     */
    private boolean isMonitoring = false;
    private VarmapController varmapController;
    /**
     * Filled on the first readLog with one variable per entry of params; readLog treats an empty
     * map as not yet initialised and stopMonitoring uses it to find the listeners to remove.
     */
    private final HashMap<String, CommVariable.ModbusVariable<Short>> parameters = new HashMap<>();
    /**
     * Order matters: 0030 and 0035 are the current alarm and fault codes, 0031–0034 describe the
     * last alarm, and 0036–0039, 0040–0043 and 0044–0047 describe three faults, each as code,
     * DDMM, year and HHMM.
     */
    String[] params = new String[]{"PAR_0030", "PAR_0031", "PAR_0032", "PAR_0033", "PAR_0034", "PAR_0035", "PAR_0036", "PAR_0037", "PAR_0038", "PAR_0039", "PAR_0040", "PAR_0041", "PAR_0042", "PAR_0043", "PAR_0044", "PAR_0045", "PAR_0046", "PAR_0047"};

    @Override
    public void createJAXB() {

        // The context and both (un)marshallers are built once; if JAXBException is thrown they
        // stay null and later marshal or unmarshal calls fail.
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

    /**
     * Cria um arquivo de log vazio
     */
    @Override
    public boolean newEmpty(File file) {
        createJAXB();
        Logdata logdata = new Logdata();
        // Resets the in-memory history, so a later readLog treats every entry read from the device
        // as new.
        logs = new HashMap<>();

        try {
            marshal.marshal(logdata, file);
            return true;
        } catch (JAXBException ex) {
        }

        // Reached only when marshalling throws; the exception is swallowed and the caller sees
        // false.
        return false;
    }

    /**
     * Adiciona uma nova linha no log.
     */
    @Override
    public void appendLog(Object obj, DefaultTableModel model, Resource resource, boolean isNewLog) {

        Logdata.Log log = (Logdata.Log) obj;

        if (log != null) {
            // Failure texts come from the parameter data of getResource(), looked up by failure
            // id; the first matching id wins.
            ParamParameters parameters = getResource().getLookup().lookup(AbstractParametersData.class).getParameters();

            ParamFailure failureCommand = null;
            for (ParamFailure tmp : parameters.getParamFailures().getParamFailure()) {
                if (tmp.getFailureId().equals(log.getFailureId())) {
                    failureCommand = tmp;
                    break;
                }
            }

            Date dt = null;
            if (log.getDatetime() != null)
                dt = log.getDatetime().toGregorianCalendar().getTime();
            // Stays empty if no failure matches or its text cannot be read, so a log with an
            // unknown code still gets a row.
            String description = "";
            try {
                description = failureCommand.getVariableText().getText();
            } catch (Exception e) {

            }
            // The type string is used as an index into LOG_TYPE, so it must be an ordinal such as
            // the ones readLog stores through prepareLog; column order must match
            // getTableColumnModel.
            model.addRow(new Object[]{
                        LOG_TYPE.values()[Integer.valueOf(log.getType())],
                        dt,
                        log.getFailureId(),
                        failureCommand != null ? description : ""
                    });
        }
    }

    @Override
    public ETableColumnModel getTableColumnModel(ETable table) {
        ETableColumn COLLogType = new ETableColumn(table);
        COLLogType.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_TYPE"));
        COLLogType.setWidth(100);
        COLLogType.setMaxWidth(200);
        COLLogType.setMinWidth(100);

        ETableColumn COLLogDatetime = new ETableColumn(table);
        COLLogDatetime.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_DATETIME"));
        COLLogDatetime.setWidth(200);
        COLLogDatetime.setMinWidth(200);
        COLLogDatetime.setMaxWidth(300);

        ETableColumn COLLogCode = new ETableColumn(table);
        COLLogCode.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_CODE"));
        COLLogCode.setWidth(100);
        COLLogCode.setMaxWidth(200);
        COLLogCode.setMinWidth(100);

        ETableColumn COLLogDescription = new ETableColumn(table);
        COLLogDescription.setHeaderValue(NbBundle.getMessage(LogController.class, "LogCloneableTopComponent.LOG_DESCRIPTION"));
        COLLogDescription.setWidth(600);
        COLLogDescription.setMaxWidth(700);
        COLLogDescription.setMinWidth(600);

        ETableColumnModel model = new ETableColumnModel();

        model.addColumn(COLLogType);
        model.addColumn(COLLogDatetime);
        model.addColumn(COLLogCode);
        model.addColumn(COLLogDescription);

        // Sorts the table by date and time, descending, as the primary sort key.
        model.setColumnSorted(COLLogDatetime, false, 1);
        return model;
    }

    /**
     * Le o arquivo que esta no disco
     * Passa para uma variavel o conteudo
     */
    @Override
    public void load() {
        InputStream in = null;
        try {
            createJAXB();
            in = getDataObject().getPrimaryFile().getInputStream();

            Logdata pd = (Logdata) unmarshal.unmarshal(in);
            // Only the first load fills the map; if logs already exists, the parsed file is
            // ignored and the in-memory history is kept.
            if (logs == null) {
                logs = new HashMap<>();
                for (Logdata.Log log : pd.getLog()) {
                    logs.put(genLogKey(log), log);

                }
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

    /**
     * Cria uma chave para as entradas na Hash
     */
    public String genLogKey(Logdata.Log log) {
        // Precondition: datetime is not null, which readLog checks before calling. For example,
        // type "1", failure "22" and a datetime give "122" followed by the calendar's XML text.
        return log.getType() + log.getFailureId() + log.getDatetime().toString();
    }

    /**
     * Monta um registro de log a partir do dia/mes (DDMM), ano e hora (HHMM) lidos do inversor
     */
    public Logdata.Log prepareLog(Integer type, String failId, String mes, String ano, String hora) {

        Logdata.Log XMLLog = new Logdata.Log();
        // The device value drops leading zeros, so "512" becomes "0512", which is later split into
        // day "05" and month "12"; hora "930" likewise becomes "0930".
        if (mes.length() == 3)
            mes = "0" + mes;
        if (hora.length() == 3)
            hora = "0" + hora;

        try {
            XMLLog.setType(String.valueOf(type));
            XMLLog.setFailureId(failId);
            // When mes is shorter than four characters, datetime is left null, and readLog then
            // drops this log.
            if (mes.length() >= 4) {
                // Each field is re-padded before parsing, so the year is always four digits and
                // the time four digits, to match the "dd MM yyyy HHmm" pattern.
                String subString = new String(String.format("%02d", Integer.valueOf(mes.substring(0, 2))) + " " + String.format("%02d", Integer.valueOf(mes.substring(2, 4))) + " " + String.format("%04d", Integer.valueOf(ano)) + " " + String.format("%04d", Integer.valueOf(hora)));
                DateFormat df = new SimpleDateFormat("dd MM yyyy HHmm");
                Date parcedDate = df.parse(subString);
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(parcedDate);
                XMLLog.setDatetime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
            }

        } catch (NumberFormatException | ParseException | DatatypeConfigurationException ex) {
            // On a bad number or date, the log keeps its type and id but no datetime, and readLog
            // skips it.
            System.out.println(ex);
        }
        return XMLLog;
    }

    /**
     * Le os logs do inversor
     */
    @Override
    public void readLog(Integer uploadAlarm) {
        boolean flagFail = false;
        try {
            // The first call creates and reads every variable; later calls only re-read the values
            // already created.
            if (parameters.isEmpty()) {
                for (String p : params) {

                    VarmapModbus vCommVariable = getVarmapController().findGlobalVarmap(p).getModbus();
                    CommVariable.ModbusVariable modbusAlarme;
                    // Only the two current-code registers get a listener with this object as its
                    // ChangeListener. They are read first so the listener starts from the device's
                    // present value, and the variable it returns replaces the plain one.
                    if (p.equals("PAR_0030") || p.equals("PAR_0035")) {
                        modbusAlarme = new CommVariable.ModbusVariable<>(Short.class, getCommSupport(), vCommVariable, false);
                        modbusAlarme.readData();
                        modbusAlarme = (CommVariable.ModbusVariable) getCommSupport().getMonitoringManager().createCommVariableListener(Short.class, vCommVariable, (Short) modbusAlarme.getData(), LogController.this);
                        startMonitoring();
                    } else
                        modbusAlarme = new CommVariable.ModbusVariable(Short.class, getCommSupport(), vCommVariable, false);

                    modbusAlarme.readData();
                    parameters.put(p, (CommVariable.ModbusVariable<Short>) modbusAlarme);
                }
            } else {
                // Atualiza o valor dos parametros
                for (String p : params) {
                    parameters.get(p).readData();

                }
            }

        } catch (Exception ex) {
            flagFail = true;
            Exceptions.printStackTrace(ex);
        }
        if (flagFail == false) {
            ArrayList<Logdata.Log> logs_CR = new ArrayList<>();
            // The raw short values become the current codes, used by updateCurrentStatus just
            // below.
            current_alarm = (int) (short) (parameters.get("PAR_0030").getData());
            current_fail = (int) (short) (parameters.get("PAR_0035").getData());

            updateCurrentStatus();

            Logdata.Log ultAlarme = prepareLog(LOG_TYPE.ALARM.ordinal(), String.valueOf(parameters.get("PAR_0031").getData()), String.valueOf(parameters.get("PAR_0032").getData()), String.valueOf(parameters.get("PAR_0033").getData()), String.valueOf(parameters.get("PAR_0034").getData()));
            logs_CR.add(ultAlarme);
            Logdata.Log ultFalha = prepareLog(LOG_TYPE.FAULT.ordinal(), String.valueOf(parameters.get("PAR_0036").getData()), String.valueOf(parameters.get("PAR_0037").getData()), String.valueOf(parameters.get("PAR_0038").getData()), String.valueOf(parameters.get("PAR_0039").getData()));
            logs_CR.add(ultFalha);
            Logdata.Log segFalha = prepareLog(LOG_TYPE.FAULT.ordinal(), String.valueOf(parameters.get("PAR_0040").getData()), String.valueOf(parameters.get("PAR_0041").getData()), String.valueOf(parameters.get("PAR_0042").getData()), String.valueOf(parameters.get("PAR_0043").getData()));
            logs_CR.add(segFalha);
            Logdata.Log terFalha = prepareLog(LOG_TYPE.FAULT.ordinal(), String.valueOf(parameters.get("PAR_0044").getData()), String.valueOf(parameters.get("PAR_0045").getData()), String.valueOf(parameters.get("PAR_0046").getData()), String.valueOf(parameters.get("PAR_0047").getData()));
            logs_CR.add(terFalha);

            HashMap<String, Logdata.Log> logsToSend = new HashMap<>();

            // A log counts as new only if its key is not already in logs; new logs are both stored
            // and sent.
            for (Logdata.Log log : logs_CR) {
                if (log.getDatetime() != null && log.getType() != null && log.getFailureId() != null) {
                    if (logs.get(genLogKey(log)) == null) {
                        logsToSend.put(genLogKey(log), log);
                        logs.put(genLogKey(log), log);
                    } else if (log == ultFalha || log == ultAlarme) {
                        if (uploadAlarm != null) {
                            Date dt = new Date();
                            if (uploadAlarm == 30 && log == ultAlarme) {
                                logsToSend.put(dt.getTime() + genLogKey(ultAlarme), ultAlarme);
                                logs.put(dt.getTime() + genLogKey(ultAlarme), ultAlarme);
                            } else if (uploadAlarm == 35 && log == ultFalha) {
                                logsToSend.put(dt.getTime() + genLogKey(ultFalha), ultFalha);
                                logs.put(dt.getTime() + genLogKey(ultFalha), ultFalha);
                            }
                        }
                    }
                }
            }

            Boolean autoAppend = false;
            // The old value false never equals the map, so PropertyChangeSupport always delivers
            // the event, even when the map is empty.
            getSupport().firePropertyChange("LogsUpdate", autoAppend, logsToSend);
        }

    }

    public VarmapController getVarmapController() {
        // Resolved once: the owning resource is found from the data object's primary file unless
        // it is already set, and the controller is then taken from its lookup.
        if (this.varmapController == null) {
            if (resource == null) {
                this.resource = Resource.fileOwnerQuery(getDataObject().getPrimaryFile());
            }
            this.varmapController = this.resource.getLookup().lookup(VarmapController.class);
        }
        return this.varmapController;
    }

    @Override
    public void store() {

    }

    /**
     * Salva os logs no arquivo
     */
    @Override
    public void save() {
        OutputStream out = null;
        try {
            Logdata logdata = new Logdata();
            // All stored logs are written, including the time-prefixed repeats; HashMap iteration
            // decides their order in the file.
            for (Object object : logs.values()) {
                logdata.getLog().add((Logdata.Log) object);
            }
            createJAXB();
            out = getDataObject().getPrimaryFile().getOutputStream();
            marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshal.marshal(logdata, out);

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } catch (JAXBException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() instanceof CommVariable.ModbusVariable) {

            CommVariable.ModbusVariable target = (CommVariable.ModbusVariable) event.getSource();

            // A nonzero code means an alarm or fault is active. With auto refresh on, readLog runs
            // with the register address (30 or 35), which forces a re-send of the latest entry of
            // that kind.
            Integer ini = Integer.valueOf((Short) target.getData());
            if (ini != 0 && isAutoRefresh()) {
                readLog((int) target.getVarmapModbus().getAddress());
            }

            // The current code is refreshed from the event itself, so the status reflects the
            // value that triggered it.
            if (target.getVarmapModbus().getAddress() == 30) {
                current_alarm = (int) (short) (target.getData());
            } else if (target.getVarmapModbus().getAddress() == 35) {
                current_fail = (int) (short) (target.getData());
            }

            if (isAutoRefresh()) {
                updateCurrentStatus();
            }

        }

    }

    @Override
    public void updateCurrentStatus() {
        ParamParameters parameters = getResource().getLookup().lookup(AbstractParametersData.class).getParameters();

        // For example, current_fail 22 gives "F22 " followed by the matching failure text, or just
        // "F22 " when no failure id is "22"; zero publishes "OK".
        if (current_fail != 0) {
            ParamFailure failureCommand = null;
            for (ParamFailure tmp : parameters.getParamFailures().getParamFailure()) {
                if (tmp.getFailureId().equals(String.valueOf(Integer.valueOf(current_fail)))) {
                    failureCommand = tmp;
                    break;
                }
            }
            String text = "F" + current_fail + " ";
            if (failureCommand != null) {
                text += failureCommand.getVariableText().getText();
            }
            getSupport().firePropertyChange(
                    "LogsStatusFailUpdate",
                    false, text);
        } else {
            getSupport().firePropertyChange(
                    "LogsStatusFailUpdate",
                    false, "OK");
        }

        // Same lookup as for the fault, but with an "A" prefix and the alarm status property.
        if (current_alarm != 0) {
            ParamFailure failureCommand = null;
            for (ParamFailure tmp : parameters.getParamFailures().getParamFailure()) {
                if (tmp.getFailureId().equals(String.valueOf(Integer.valueOf(current_alarm)))) {
                    failureCommand = tmp;
                    break;
                }
            }
            String text = "A" + current_alarm + " ";
            if (failureCommand != null) {
                text += failureCommand.getVariableText().getText();
            }
            getSupport().firePropertyChange(
                    "LogsStatusAlarmUpdate",
                    false, text);
        } else {
            getSupport().firePropertyChange(
                    "LogsStatusAlarmUpdate",
                    false, "OK");
        }
    }

    @Override
    public void destroyListeners() {
        this.stopMonitoring();
    }

    @Override
    public void startMonitoring() {
        isMonitoring = true;
    }

    @Override
    public void stopMonitoring() {
        // Does nothing when monitoring was never started or has already stopped.
        if (isMonitoring) {
            isMonitoring = false;
            if (!parameters.isEmpty()) {
                for (String p : params) {
                    if (parameters.get(p) != null) {

                        // Asks the monitoring manager to remove this listener for every created
                        // parameter, not only the two that registered one.
                        getCommSupport().getMonitoringManager().removeCommVariableListener(parameters.get(p).getVarmapModbus(), LogController.this);
                    }
                }
            }
            // Turning off auto refresh stops stateChanged from calling readLog or
            // updateCurrentStatus; "-" marks the status as unknown rather than "OK".
            setAutoRefresh(false);
            getSupport().firePropertyChange(
                    "LogsStatusFailUpdate",
                    false, "-");

            getSupport().firePropertyChange(
                    "LogsStatusAlarmUpdate",
                    false, "-");
        }
    }

    @Override
    public boolean isMonitoringRunning() {
        return isMonitoring;
    }

    @Override
    public ResourceLookup createResourceLookup() {
        LogController contr = new LogController();
        contr.setResource(resource);
        return contr;
    }

    @Override
    public short getLogAddress() {
        return getVarmapController().findGlobalVarmap(params[0]).getModbus().getAddress();
    }

}
