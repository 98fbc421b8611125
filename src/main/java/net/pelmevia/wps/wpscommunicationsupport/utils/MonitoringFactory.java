/*
 * The monitoring of a provider's link as the other packages use it: variables that are polled
 * while monitoring runs (created or shared per varmap entry, with a listener each) and the start
 * and stop of the polling loop, over the provider's CommVariableManager; and the parameters of the
 * parameter editor in the device's registers (MonitoringStructure), watched while monitoring runs
 * or read and written once.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterVarmap;
import net.pelmevia.wps.xmlvarmap.VarmapController;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.util.RequestProcessor;

public class MonitoringFactory {

    /** The one-time reads and writes of parameters, one after the other. */
    private static final RequestProcessor SINGLE_OPERATIONS = new RequestProcessor(MonitoringFactory.class.getName(), 1);

    private final CommVariableManager manager;
    private final CommunicationSupportProvider provider;

    public MonitoringFactory(CommunicationSupportProvider provider) {
        this.manager = new CommVariableManager(provider);
        this.provider = provider;
    }

    public <T> CommVariable.ModbusVariable<T> createCommVariableListener(Class<T> clazz, VarmapModbus varmap, T initialValue, ChangeListener listener) {
        return manager.createCommVariableListener(clazz, varmap, initialValue, listener);
    }

    public <T> CommVariable.MemoryVariable<T> createCommVariableListener(Class<T> clazz, VarmapMemory varmap, T initialValue, ChangeListener listener) {
        return manager.createCommVariableListener(clazz, varmap, initialValue, listener);
    }

    public CommVariable.ModbusVariable<?> removeCommVariableListener(VarmapModbus varmap, ChangeListener listener) {
        return manager.removeCommVariableListener(varmap, listener);
    }

    public CommVariable.MemoryVariable<?> removeCommVariableListener(VarmapMemory varmap, ChangeListener listener) {
        return manager.removeCommVariableListener(varmap, listener);
    }

    public void startMonitoring() {
        if (!manager.isMonitoringRunning()) {
            manager.startMonitoring();
        }
    }

    public void stopMonitoring() {
        if (manager.isMonitoringRunning()) {
            manager.stopMonitoring();
        }
    }

    public boolean isMonitoringRunning() {
        return manager.isMonitoringRunning();
    }

    /**
     * Watches a parameter of the parameter editor in the device's registers: while monitoring
     * runs its value is polled, and each new value is told to the listener with this structure as
     * the source.
     */
    public MonitoringStructure createMonitoringStructure(VarmapController varmapController, LadderIecStructProvider structProvider, ParameterVarmap parameter, ChangeListener listener) {
        MonitoringStructure structure = new MonitoringStructure(parameter, listener);
        structure.variable = createCommVariableListener(Long.class, structure.varmap, 0L, structure);
        return structure;
    }

    /** Stops watching a parameter. */
    public void removeMonitoringStructure(MonitoringStructure structure, ChangeListener listener) {
        removeCommVariableListener(structure.varmap, structure);
    }

    /**
     * Reads a parameter once, in the background; the listener is told when it is read (or failed),
     * with the structure as the source.
     */
    public MonitoringStructure createSingleReadMonitoringStructure(VarmapController varmapController, LadderIecStructProvider structProvider, ParameterVarmap parameter, ChangeListener listener) {
        MonitoringStructure structure = new MonitoringStructure(parameter, listener);
        structure.variable = new CommVariable.ModbusVariable<>(Long.class, provider, structure.varmap, false);
        SINGLE_OPERATIONS.post(() -> {
            structure.variable.readData();
            structure.fire();
        });
        return structure;
    }

    /**
     * Writes a parameter's value once, in the background; the listener is told when it is written
     * (or failed), with the structure as the source.
     */
    public MonitoringStructure createSingleWriteMonitoringStructure(VarmapController varmapController, LadderIecStructProvider structProvider, ParameterVarmap parameter, ChangeListener listener) {
        MonitoringStructure structure = new MonitoringStructure(parameter, listener);
        structure.variable = new CommVariable.ModbusVariable<>(Long.class, provider, structure.varmap, false);
        long value = parameter.getMonitoringValue().getValue();
        SINGLE_OPERATIONS.post(() -> {
            structure.variable.writeData(value);
            structure.fire();
        });
        return structure;
    }

    /**
     * A parameter of the parameter editor as a value in the device's registers: the holding
     * registers at the parameter's Modbus address, as many as its type needs.
     */
    public static final class MonitoringStructure implements ChangeListener {

        private final VarmapModbus varmap = new VarmapModbus();
        private final String datatype;
        private final ChangeListener listener;
        private final Map<Object, Object> clientProperties = new ConcurrentHashMap<>();
        private CommVariable.ModbusVariable<Long> variable;

        private MonitoringStructure(ParameterVarmap parameter, ChangeListener listener) {
            this.listener = listener;
            datatype = parameter.getDatatype();
            varmap.setAddress((short) parameter.getModbusAddress());
            varmap.setBitsize((short) Math.max(16, DATATYPES.contains(datatype) ? DATATYPES.valueOf(datatype).getBitsize() : 16));
            varmap.setMsb(false);
            varmap.setIsInput(Boolean.FALSE);
        }

        /** @return the value last read, as the parameter's type gives it (an unsigned type is not negative) */
        public Object getData() {
            Long data = variable.getData();
            if (data == null) {
                return 0L;
            }
            boolean signed = "SINT".equals(datatype) || "INT".equals(datatype) || "DINT".equals(datatype) || "LINT".equals(datatype)
                    || "REAL".equals(datatype) || "LREAL".equals(datatype);
            int bits = varmap.getBitsize();
            return signed || bits >= 64 ? data : data & ((1L << bits) - 1);
        }

        /** @return whether the last transfer succeeded */
        public boolean getStatus() {
            return variable.getStatus();
        }

        /** Reads the value again. @return the value read */
        public Object readData() {
            variable.readData();
            return getData();
        }

        /** Sends a value to the device with the monitoring's next pass. */
        public void sendBytes(Object value) {
            variable.sendBytes(((Number) value).longValue());
        }

        public void putClientProperty(Object key, Object value) {
            if (value == null) {
                clientProperties.remove(key);
            } else {
                clientProperties.put(key, value);
            }
        }

        public Object getClientProperty(Object key) {
            return clientProperties.get(key);
        }

        private void fire() {
            listener.stateChanged(new ChangeEvent(this));
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            fire();
        }
    }
}
