/*
 * The controller of a resource's alarm table file: it reads the file into an Alarm model, backs
 * the table editor (getComponent) and writes the editor back (store) and to the file (save).
 * Listeners hear the editor's changes with the controller as source. The compiler reads the model
 * and stores the ordinals of these enums.
 */
package net.pelmevia.wps.xmlscreeneditorapi.controller;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.Alarm;

public abstract class AbstractAlarmController implements AlarmEdges {

    /** Format of the alarm history files the device writes. */
    public enum ALARM_FILE_TYPE {
        CSV, TXT
    }

    /** Which alarms go to the history: all of them, or only the user's. */
    public enum ALARM_TYPE {
        ALL, USER
    }

    /** How often the device starts a new history file. */
    public enum ALARM_FILE_INTERVAL {
        DAILY, WEEKLY, MONTHLY
    }

    public abstract Alarm getAlarm();

    /** @return how many alarms the device keeps in its history */
    public abstract int getMaxAlarmHistoryRow();

    public abstract void load();

    public abstract void store();

    public abstract void save();

    public abstract JComponent getComponent();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
