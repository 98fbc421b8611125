/*
 * The monitoring of a provider's link as the other packages use it: variables that are polled
 * while monitoring runs (created or shared per varmap entry, with a listener each) and the start
 * and stop of the polling loop, over the provider's CommVariableManager.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

public class MonitoringFactory {

    private final CommVariableManager manager;

    public MonitoringFactory(CommunicationSupportProvider provider) {
        this.manager = new CommVariableManager(provider);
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
}
