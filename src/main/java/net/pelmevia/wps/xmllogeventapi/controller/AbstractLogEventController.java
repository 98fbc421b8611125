/*
 * Controller of one log-event file of a resource, found in the resource node's lookup: its
 * DataObject, the name of the log file the controller writes (the file's name) and the log event
 * read from the file. The enums' ordinals are what the compiler writes to the device.
 */
package net.pelmevia.wps.xmllogeventapi.controller;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.xmllogeventapi.xmlclasses.LogEvent;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public abstract class AbstractLogEventController {

    /**
     * What makes the controller write a line: a change of a variable, a period, or a trigger
     * variable leaving its limits.
     */
    public enum LOGEVENT_MODE {
        CHANGE_OF_STATE, TIME, TRIGGER
    }

    /**
     * When the controller starts a new log file.
     */
    public enum LOGEVENT_FILE_INTERVAL {
        NONE, DAILY, WEEKLY, MONTHLY
    }

    /**
     * Unit of a sample period.
     */
    public enum UNIT {
        SECONDS(1), MINUTES(60), HOURS(3600);

        private final long seconds;

        UNIT(long seconds) {
            this.seconds = seconds;
        }

        public long toSeconds(long period) {
            return period * seconds;
        }
    }

    private static JAXBContext context;

    private final DataObject dataObject;
    private LogEvent logEvent;
    private long fileTime;

    protected AbstractLogEventController(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    /**
     * Name of the log file on the controller: the file's name without extension.
     */
    public String getLogFileName() {
        return dataObject.getPrimaryFile().getName();
    }

    /**
     * The log event of the file, read again when the file changed on disk. An empty file gives an
     * empty log event; an unreadable one is reported and gives an empty log event too.
     */
    public synchronized LogEvent getLogEvent() {
        FileObject file = dataObject.getPrimaryFile();
        if (logEvent == null || file.lastModified().getTime() != fileTime) {
            fileTime = file.lastModified().getTime();
            logEvent = new LogEvent();
            if (file.getSize() > 0) {
                try (InputStream in = file.getInputStream()) {
                    logEvent = (LogEvent) getContext().createUnmarshaller().unmarshal(in);
                } catch (IOException | JAXBException | ClassCastException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return logEvent;
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(LogEvent.class);
        }
        return context;
    }
}
