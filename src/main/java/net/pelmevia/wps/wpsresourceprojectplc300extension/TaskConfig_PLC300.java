/*
 * Supplies the controller's fixed lists of task-disable identifiers, one list per task kind, and a
 * fixed map from digital input names DI1 to DI10 to keys of the form "task.DIn". The list lengths
 * differ by kind: interval, single and count have 16 entries, external event has 11 and system has
 * 2. The only state is the immutable input map and a Resource. The Resource is stored through
 * setResource and is only read when createResourceLookup hands it to a new instance.
 * isTaskConfigurable accepts every task, so no task name is ever refused here.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.Map;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmltaskapi.controller.TaskConfigProvider;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Classe com informações e métodos para tratar as configurações das tasks do CLP.
 *
 */
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class TaskConfig_PLC300 implements TaskConfigProvider, ResourceLookup {

    /**
     * Built by Map.of, so it is immutable: put or remove calls throw
     * UnsupportedOperationException, and its iteration order is unspecified.
     */
    private final Map<String, String> mapDIOs;
    /**
     * Held only so that createResourceLookup can pass the same reference on to the copy; no other
     * method in this class reads it.
     */
    private Resource resource;

    public TaskConfig_PLC300() {
        // Map.of throws IllegalArgumentException on a duplicate key and rejects nulls. Its
        // overloads stop at ten pairs, so an eleventh input would need Map.ofEntries instead.
        mapDIOs = Map.of(
                "DI1", "task.DI1",
                "DI2", "task.DI2",
                "DI3", "task.DI3",
                "DI4", "task.DI4",
                "DI5", "task.DI5",
                "DI6", "task.DI6",
                "DI7", "task.DI7",
                "DI8", "task.DI8",
                "DI9", "task.DI9",
                "DI10", "task.DI10"
        );
    }

    @Override
    public String[] intervalTask() {
        // Every call builds a new array, so a caller that changes its copy leaves later calls
        // unaffected; entries run from TASK1 to TASK16.
        return new String[]{
                "INTERVAL_TASK1_DISABLE",
                "INTERVAL_TASK2_DISABLE",
                "INTERVAL_TASK3_DISABLE",
                "INTERVAL_TASK4_DISABLE",
                "INTERVAL_TASK5_DISABLE",
                "INTERVAL_TASK6_DISABLE",
                "INTERVAL_TASK7_DISABLE",
                "INTERVAL_TASK8_DISABLE",
                "INTERVAL_TASK9_DISABLE",
                "INTERVAL_TASK10_DISABLE",
                "INTERVAL_TASK11_DISABLE",
                "INTERVAL_TASK12_DISABLE",
                "INTERVAL_TASK13_DISABLE",
                "INTERVAL_TASK14_DISABLE",
                "INTERVAL_TASK15_DISABLE",
                "INTERVAL_TASK16_DISABLE"
        };
    }

    @Override
    public String[] singleTask() {
        return new String[]{
                "SINGLE_TASK1_DISABLE",
                "SINGLE_TASK2_DISABLE",
                "SINGLE_TASK3_DISABLE",
                "SINGLE_TASK4_DISABLE",
                "SINGLE_TASK5_DISABLE",
                "SINGLE_TASK6_DISABLE",
                "SINGLE_TASK7_DISABLE",
                "SINGLE_TASK8_DISABLE",
                "SINGLE_TASK9_DISABLE",
                "SINGLE_TASK10_DISABLE",
                "SINGLE_TASK11_DISABLE",
                "SINGLE_TASK12_DISABLE",
                "SINGLE_TASK13_DISABLE",
                "SINGLE_TASK14_DISABLE",
                "SINGLE_TASK15_DISABLE",
                "SINGLE_TASK16_DISABLE"
        };
    }

    @Override
    public String[] extEventTask() {
        // This list has eleven entries, not sixteen like the interval, single and count lists.
        return new String[]{
                "EXT_EVENT_TASK1_DISABLE",
                "EXT_EVENT_TASK2_DISABLE",
                "EXT_EVENT_TASK3_DISABLE",
                "EXT_EVENT_TASK4_DISABLE",
                "EXT_EVENT_TASK5_DISABLE",
                "EXT_EVENT_TASK6_DISABLE",
                "EXT_EVENT_TASK7_DISABLE",
                "EXT_EVENT_TASK8_DISABLE",
                "EXT_EVENT_TASK9_DISABLE",
                "EXT_EVENT_TASK10_DISABLE",
                "EXT_EVENT_TASK11_DISABLE"
        };
    }

    @Override
    public String[] countTask() {
        return new String[]{
                "COUNT_TASK1_DISABLE",
                "COUNT_TASK2_DISABLE",
                "COUNT_TASK3_DISABLE",
                "COUNT_TASK4_DISABLE",
                "COUNT_TASK5_DISABLE",
                "COUNT_TASK6_DISABLE",
                "COUNT_TASK7_DISABLE",
                "COUNT_TASK8_DISABLE",
                "COUNT_TASK9_DISABLE",
                "COUNT_TASK10_DISABLE",
                "COUNT_TASK11_DISABLE",
                "COUNT_TASK12_DISABLE",
                "COUNT_TASK13_DISABLE",
                "COUNT_TASK14_DISABLE",
                "COUNT_TASK15_DISABLE",
                "COUNT_TASK16_DISABLE"
        };
    }

    @Override
    public String[] systemTask() {
        // Only two system task entries exist.
        return new String[]{
                "SYSTEM_TASK1_DISABLE",
                "SYSTEM_TASK2_DISABLE"
        };
    }

    /**
     * Returns the shared immutable map itself, so callers can read it but cannot change it.
     */
    public Map<String, String> getMapDIOs() {
        return mapDIOs;
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // The new instance builds its own input map but shares the same Resource reference as this
        // one.
        var instance = new TaskConfig_PLC300();
        instance.setResource(resource);
        return instance;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public boolean isTaskConfigurable(String task) {
        // Returns true for any argument, including null or a name missing from every list above.
        return true;
    }
}
