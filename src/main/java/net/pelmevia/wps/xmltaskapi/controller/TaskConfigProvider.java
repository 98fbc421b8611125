/*
 * A device's task settings, found in the resource lookup: for each kind of task the system
 * variables that can disable it, and whether a task kind can be configured at all.
 */
package net.pelmevia.wps.xmltaskapi.controller;

public interface TaskConfigProvider {

    /**
     * System variables offered to a cyclic (interval) task.
     */
    String[] intervalTask();

    /**
     * System variables offered to an event (single) task.
     */
    String[] singleTask();

    /**
     * System variables offered to an external event task.
     */
    String[] extEventTask();

    /**
     * System variables offered to a count task.
     */
    String[] countTask();

    /**
     * System variables offered to a system task.
     */
    String[] systemTask();

    /**
     * @param task the name of a task mode
     * @return whether the device lets a task of that mode be configured
     */
    boolean isTaskConfigurable(String task);
}
