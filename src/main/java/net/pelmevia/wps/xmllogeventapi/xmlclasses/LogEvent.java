/*
 * A log event as stored in its file: its mode (a LOGEVENT_MODE name), the file interval (a
 * LOGEVENT_FILE_INTERVAL name), the number of files kept, the variable that enables it and the
 * settings of its mode.
 */
package net.pelmevia.wps.xmllogeventapi.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "logEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class LogEvent {

    @XmlAttribute(name = "type")
    protected String type = "CHANGE_OF_STATE";
    @XmlAttribute(name = "fileInterval")
    protected String fileInterval = "NONE";
    @XmlAttribute(name = "numberOfFiles")
    protected Integer numberOfFiles;
    @XmlAttribute(name = "enableVariable")
    protected String enableVariable;
    @XmlElement(name = "changeOfState")
    protected ChangeOfState changeOfState = new ChangeOfState();
    @XmlElement(name = "time")
    protected Time time = new Time();
    @XmlElement(name = "trigger")
    protected Trigger trigger = new Trigger();

    public String getType() {
        return type;
    }

    public String getFileInterval() {
        return fileInterval;
    }

    public boolean isSetNumberOfFiles() {
        return numberOfFiles != null;
    }

    public int getNumberOfFiles() {
        return numberOfFiles == null ? 0 : numberOfFiles;
    }

    public String getEnableVariable() {
        return enableVariable;
    }

    public ChangeOfState getChangeOfState() {
        return changeOfState;
    }

    public Time getTime() {
        return time;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * Writes a line when the variable changes, with the sample variables' values.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ChangeOfState {

        @XmlAttribute(name = "variable")
        protected String variable;
        @XmlElement(name = "sampleVariable")
        protected List<String> sampleVariables = new ArrayList<>();

        public String getVariable() {
            return variable;
        }

        public List<String> getSampleVariables() {
            return sampleVariables;
        }
    }

    /**
     * Writes a line every period (in unit, a UNIT name).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Time {

        @XmlAttribute(name = "unit")
        protected String unit = "SECONDS";
        @XmlAttribute(name = "period")
        protected long period = 1;
        @XmlElement(name = "sampleVariable")
        protected List<String> sampleVariables = new ArrayList<>();

        public String getUnit() {
            return unit;
        }

        public long getPeriod() {
            return period;
        }

        public List<String> getSampleVariables() {
            return sampleVariables;
        }
    }

    /**
     * Writes a line every period while the trigger variable is outside its limit variables.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Trigger extends Time {

        @XmlAttribute(name = "triggerVariable")
        protected String triggerVariable;
        @XmlAttribute(name = "upperLimitVariable")
        protected String upperLimitVariable;
        @XmlAttribute(name = "lowerLimitVariable")
        protected String lowerLimitVariable;

        public String getTriggerVariable() {
            return triggerVariable;
        }

        public String getUpperLimitVariable() {
            return upperLimitVariable;
        }

        public String getLowerLimitVariable() {
            return lowerLimitVariable;
        }
    }
}
