/*
 * Root element "pouTask" of a task file: the task mode (the name of a
 * AbstractTaskController.TASK_MODE constant), its priority, the programs it runs in order, the
 * system variable that disables it and the settings of each mode. The settings of every mode are
 * always present, so the compilers can read them without null checks; only the mode's own are
 * used.
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"paths", "systemVariable", "cyclic", "event", "extEvent", "count", "taskSystem", "watchdog"})
@XmlRootElement(name = "pouTask")
public class PouTask {

    @XmlAttribute(name = "type", required = true)
    protected String type = "CYCLIC";
    @XmlAttribute(name = "priority")
    protected int priority;
    @XmlElementWrapper(name = "paths")
    @XmlElement(name = "path")
    protected List<Path> paths = new ArrayList<>();
    protected String systemVariable;
    protected Cyclic cyclic = new Cyclic();
    protected Event event = new Event();
    protected ExtEvent extEvent = new ExtEvent();
    protected Count count = new Count();
    protected TaskSystem taskSystem = new TaskSystem();
    protected Watchdog watchdog = new Watchdog();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The live list, in the order the task runs the programs.
     */
    public List<Path> getPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
    }

    public String getSystemVariable() {
        return systemVariable;
    }

    public void setSystemVariable(String systemVariable) {
        this.systemVariable = systemVariable;
    }

    public Cyclic getCyclic() {
        return cyclic;
    }

    public Event getEvent() {
        return event;
    }

    public ExtEvent getExtEvent() {
        return extEvent;
    }

    public Count getCount() {
        return count;
    }

    public TaskSystem getTaskSystem() {
        return taskSystem;
    }

    public Watchdog getWatchdog() {
        return watchdog;
    }
}
