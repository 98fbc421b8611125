/*
 * One parameter, or one element of a string or structure parameter, as the device sees it: the
 * variable that holds it (and the variable of its parent for an element), its type, limits and
 * factory setting, the priority of its write, and its two value holders: the value shown in the
 * monitored column (read from the device) and the user's value (kept in the file). The monitoring
 * of the communication layer is handed this object to find the variable, and the user twin
 * (getUserValueImp) when a read or write goes to the user's value. Client properties link it to
 * the monitoring structure that polls it.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.util.HashMap;
import java.util.Map;

import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterRegistry;

public class ParameterVarmap {

    private final String parameterId;
    private final String variableName;
    private final String datatype;
    private final String parentVariableName;
    private final String parentDatatype;
    private final ParameterRegistry.ParameterValue monitoringValue;
    private final ParameterRegistry.ParameterValue userValue;
    private final long min;
    private final long max;
    private final long factorySetting;
    private final byte priority;
    private final Map<Object, Object> clientProperties = new HashMap<>();
    private int modbusAddress = -1;
    private UserValueImp userValueImp;

    public ParameterVarmap(String parameterId, String variableName, String datatype, String parentVariableName, String parentDatatype,
            ParameterRegistry.ParameterValue monitoringValue, ParameterRegistry.ParameterValue userValue,
            long min, long max, long factorySetting, byte priority) {
        this.parameterId = parameterId;
        this.variableName = variableName;
        this.datatype = datatype;
        this.parentVariableName = parentVariableName;
        this.parentDatatype = parentDatatype;
        this.monitoringValue = monitoringValue;
        this.userValue = userValue;
        this.min = min;
        this.max = max;
        this.factorySetting = factorySetting;
        this.priority = priority;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getDatatype() {
        return datatype;
    }

    /** @return the variable of the string or structure this element belongs to, or {@code null} */
    public String getParentVariableName() {
        return parentVariableName;
    }

    public String getParentDatatype() {
        return parentDatatype;
    }

    public ParameterRegistry.ParameterValue getMonitoringValue() {
        return monitoringValue;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public long getFactorySetting() {
        return factorySetting;
    }

    public byte getPriority() {
        return priority;
    }

    /** @return the first of the device's holding registers that keep the value, or -1 when it has none of its own */
    public int getModbusAddress() {
        return modbusAddress;
    }

    protected void setModbusAddress(int modbusAddress) {
        this.modbusAddress = modbusAddress;
    }

    /**
     * @return the twin of this parameter whose value holder is the user's value, for reads into
     * and writes from the user column
     */
    public synchronized UserValueImp getUserValueImp() {
        if (userValueImp == null) {
            userValueImp = new UserValueImp(this);
        }
        return userValueImp;
    }

    public synchronized void putClientProperty(Object key, Object value) {
        if (value == null) {
            clientProperties.remove(key);
        } else {
            clientProperties.put(key, value);
        }
    }

    public synchronized Object getClientProperty(Object key) {
        return clientProperties.get(key);
    }

    /** The same variable as its owner, with the user's value as the value it reads and writes. */
    public static final class UserValueImp extends ParameterVarmap {

        private UserValueImp(ParameterVarmap owner) {
            super(owner.parameterId, owner.variableName, owner.datatype, owner.parentVariableName, owner.parentDatatype,
                    owner.userValue, owner.userValue, owner.min, owner.max, owner.factorySetting, owner.priority);
            setModbusAddress(owner.modbusAddress);
        }

        public ParameterRegistry.ParameterValue getUserValue() {
            return getMonitoringValue();
        }

        @Override
        public UserValueImp getUserValueImp() {
            return this;
        }
    }
}
