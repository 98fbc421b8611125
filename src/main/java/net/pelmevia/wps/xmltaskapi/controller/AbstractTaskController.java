/*
 * Controller of one task file, put in the lookup of the task file's node, where the compilers find
 * it (Resource.lookupResourceAll). It reads the file's PouTask through JAXB, keeps it while the
 * file is unchanged on disk or has unsaved edits, and writes it back on save. The nested enums are
 * the names stored in the file; the compilers write their ordinals to the device.
 */
package net.pelmevia.wps.xmltaskapi.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.xmltaskapi.xmlclasses.PouTask;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public abstract class AbstractTaskController {

    /**
     * How a task is started. SYSTEM tasks are written to the device as START or STOP, after their
     * TASK_SYSTEM_MODE.
     */
    public enum TASK_MODE {
        SYSTEM, FREEWHEELING, CYCLIC, EVENT, COUNT, EXT_EVENT, START, STOP
    }

    /**
     * When a system task runs.
     */
    public enum TASK_SYSTEM_MODE {
        START, STOP
    }

    /**
     * Source of a count or external event task. The digital inputs come last: firmware below 2.1
     * rejects every source from DI01 on.
     */
    public enum COUNT_SRC {
        PULSE_A, PULSE_B, PULSE_Z, QUADRATURE_AB, QUADRATURE_DI9_DI10, DIR_PULSE_DI9_DI10,
        DI01, DI02, DI03, DI04, DI05, DI06, DI07, DI08, DI09, DI010
    }

    /**
     * Edge of a digital input that counts or starts a task (resource properties "DI1".."DI10").
     */
    public enum DI_EDGE {
        RISING, FALLING
    }

    private static JAXBContext context;

    private final DataObject dataObject;
    private PouTask pouTask;
    /**
     * Time of the file when pouTask was read or written; another time means it changed on disk.
     */
    private long fileTime;

    protected AbstractTaskController(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    /**
     * The task's name, its file name without extension.
     */
    public String getTaskFileName() {
        return dataObject.getPrimaryFile().getName();
    }

    /**
     * The task as last read or edited. It is read again when the file changed on disk and holds no
     * unsaved edits. A file that cannot be read gives a task with no programs, and the error is
     * reported.
     */
    public synchronized PouTask getPouTask() {
        FileObject file = dataObject.getPrimaryFile();
        if (pouTask == null || (!dataObject.isModified() && file.lastModified().getTime() != fileTime)) {
            fileTime = file.lastModified().getTime();
            try (InputStream in = file.getInputStream()) {
                pouTask = (PouTask) getContext().createUnmarshaller().unmarshal(in);
            } catch (IOException | JAXBException | ClassCastException ex) {
                Exceptions.printStackTrace(ex);
                pouTask = new PouTask();
            }
        }
        return pouTask;
    }

    /**
     * Makes the task the one of the file (written by the next save).
     */
    protected synchronized void setPouTask(PouTask pouTask) {
        this.pouTask = pouTask;
    }

    /**
     * Writes the task to its file.
     */
    public synchronized void save() throws IOException {
        PouTask task = pouTask == null ? getPouTask() : pouTask;
        FileObject file = dataObject.getPrimaryFile();
        try (OutputStream out = file.getOutputStream()) {
            Marshaller marshaller = getContext().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(task, out);
        } catch (JAXBException ex) {
            throw new IOException(ex);
        }
        fileTime = file.lastModified().getTime();
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(PouTask.class);
        }
        return context;
    }
}
