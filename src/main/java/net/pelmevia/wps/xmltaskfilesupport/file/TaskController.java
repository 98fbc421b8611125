/*
 * Controller of one task file (.xtk), in the lookup of its node. Besides the AbstractTaskController
 * it gives the editor what it offers (the task modes the device configures, the system variables
 * of each mode from the device's TaskConfigProvider, the global variables and the programs of the
 * resource), checks an edited task and stores it. It tells the active-ladder tracker which ladders
 * the task runs and opens the editor from a compiler message.
 */
package net.pelmevia.wps.xmltaskfilesupport.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.LadderActivePathsProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;
import net.pelmevia.wps.xmltaskapi.controller.TaskConfigProvider;
import net.pelmevia.wps.xmltaskapi.xmlclasses.Path;
import net.pelmevia.wps.xmltaskapi.xmlclasses.PouTask;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;

public class TaskController extends AbstractTaskController implements LadderActivePathsProvider, OutputLinkProvider {

    /**
     * Ranges of the numbers the device stores: the interval, delay and watchdog time in 16 bits,
     * priority and sensitivity in 8.
     */
    public static final int MIN_INTERVAL = 1;
    public static final int MAX_INTERVAL = Short.MAX_VALUE;
    public static final int MAX_START_DELAY = Short.MAX_VALUE;
    public static final int MAX_PRIORITY = Byte.MAX_VALUE;
    public static final int MIN_WATCHDOG_TIME = 1;
    public static final int MAX_WATCHDOG_TIME = Short.MAX_VALUE;
    public static final int MIN_SENSITIVITY = 1;
    public static final int MAX_SENSITIVITY = Byte.MAX_VALUE;

    /**
     * The task as the editor holds it, not stored yet; null when there is none.
     */
    private PouTask edited;

    public TaskController(DataObject dataObject) {
        super(dataObject);
    }

    public Resource getResource() {
        return Resource.fileOwnerQuery(getDataObject().getPrimaryFile());
    }

    /**
     * The device's task settings; null when the device has none (no system variables to offer, and
     * every mode configurable).
     */
    public TaskConfigProvider getTaskConfigProvider() {
        Resource resource = getResource();
        return resource == null ? null : resource.getLookup().lookup(TaskConfigProvider.class);
    }

    public GlobalVariables getGlobalVariables() {
        Resource resource = getResource();
        GlobalVariables variables = resource == null ? null : resource.getLookup().lookup(GlobalVariables.class);
        return variables == null ? GlobalVariables.EMPTY : variables;
    }

    /**
     * The modes a user can give a task: all but the device's START and STOP codes, less those the
     * device does not configure.
     */
    public List<TASK_MODE> getTaskModes() {
        TaskConfigProvider provider = getTaskConfigProvider();
        List<TASK_MODE> modes = new ArrayList<>();
        for (TASK_MODE mode : TASK_MODE.values()) {
            if (mode != TASK_MODE.START && mode != TASK_MODE.STOP
                    && (provider == null || provider.isTaskConfigurable(mode.name()))) {
                modes.add(mode);
            }
        }
        return modes;
    }

    /**
     * The system variables that can disable a task of the mode; empty for a free-wheeling task or
     * a device without task settings.
     */
    public String[] getSystemVariables(TASK_MODE mode) {
        TaskConfigProvider provider = getTaskConfigProvider();
        if (provider == null) {
            return new String[0];
        }
        switch (mode) {
            case CYCLIC:
                return provider.intervalTask();
            case EVENT:
                return provider.singleTask();
            case EXT_EVENT:
                return provider.extEventTask();
            case COUNT:
                return provider.countTask();
            case SYSTEM:
                return provider.systemTask();
            default:
                return new String[0];
        }
    }

    /**
     * Whether a global variable of the resource is named by the reference; an array element
     * ("tag[2]") or a member ("tag.member") names its variable.
     */
    public boolean isVariable(String reference) {
        String tag = VariableUtils.getVariableStructureString(VariableUtils.getVariableArrayString(reference));
        for (VARIABLE variable : getGlobalVariables().getVARIABLE()) {
            if (tag.equals(variable.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The programs the task can run, by folder: the file names (without extension) of the files
     * with the extension in the folder of the resource.
     */
    public List<String> getPrograms(String folder, String extension) {
        List<String> names = new ArrayList<>();
        Resource resource = getResource();
        FileObject programs = resource == null ? null : resource.getResourceFolder().getFileObject(folder);
        if (programs != null) {
            for (FileObject file : programs.getChildren()) {
                if (file.isData() && extension.equalsIgnoreCase(file.getExt())) {
                    names.add(file.getName());
                }
            }
        }
        names.sort(null);
        return names;
    }

    /**
     * @return the message of the first setting of the task that cannot be stored, or null when all
     * can
     */
    public String check(PouTask task) {
        if (task.getPaths().isEmpty()) {
            return NbBundle.getMessage(TaskController.class, "MSG_NoProgram");
        }
        if (task.getPriority() < 0 || task.getPriority() > MAX_PRIORITY) {
            return NbBundle.getMessage(TaskController.class, "MSG_Priority", 0, MAX_PRIORITY);
        }
        if (task.getWatchdog().isSelected()) {
            if (task.getWatchdog().getTime() < MIN_WATCHDOG_TIME || task.getWatchdog().getTime() > MAX_WATCHDOG_TIME) {
                return NbBundle.getMessage(TaskController.class, "MSG_WatchdogTime", MIN_WATCHDOG_TIME, MAX_WATCHDOG_TIME);
            }
            if (task.getWatchdog().getSensitivity() < MIN_SENSITIVITY || task.getWatchdog().getSensitivity() > MAX_SENSITIVITY) {
                return NbBundle.getMessage(TaskController.class, "MSG_Sensitivity", MIN_SENSITIVITY, MAX_SENSITIVITY);
            }
        }
        TASK_MODE mode = TASK_MODE.valueOf(task.getType());
        if (task.getSystemVariable() != null && !List.of(getSystemVariables(mode)).contains(task.getSystemVariable())) {
            return NbBundle.getMessage(TaskController.class, "MSG_SystemVariable", task.getSystemVariable());
        }
        switch (mode) {
            case CYCLIC:
                if (task.getCyclic().getTimeInterval() < MIN_INTERVAL || task.getCyclic().getTimeInterval() > MAX_INTERVAL) {
                    return NbBundle.getMessage(TaskController.class, "MSG_Interval", MIN_INTERVAL, MAX_INTERVAL);
                }
                if (task.getCyclic().getStartDelay() < 0 || task.getCyclic().getStartDelay() > MAX_START_DELAY) {
                    return NbBundle.getMessage(TaskController.class, "MSG_StartDelay", 0, MAX_START_DELAY);
                }
                break;
            case EVENT:
                if (task.getEvent().getVariable() == null) {
                    return NbBundle.getMessage(TaskController.class, "MSG_NoEventVariable");
                }
                return checkVariable(task.getEvent().getVariable());
            case COUNT:
                for (String reference : new String[]{task.getCount().getCountVariable(),
                    task.getCount().getPresetVariable(), task.getCount().getRestartVariable()}) {
                    String message = checkVariable(reference);
                    if (message != null) {
                        return message;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    private String checkVariable(String reference) {
        if (reference != null && !isVariable(reference)) {
            return NbBundle.getMessage(TaskController.class, "MSG_NoVariable", reference);
        }
        return null;
    }

    /**
     * Checks the edited task and, when it passes, makes it the task of the file and writes it.
     *
     * @return the message of the check, null when the task was stored
     */
    public String store(PouTask task) throws IOException {
        String message = check(task);
        if (message == null) {
            setPouTask(task);
            save();
            getDataObject().setModified(false);
        }
        return message;
    }

    /**
     * Keeps the task as edited, the file being modified until it is stored or discarded.
     */
    public void edit(PouTask task) {
        edited = task;
        getDataObject().setModified(true);
    }

    /**
     * Stores the edited task, if any.
     *
     * @return the message of the check, null when the task was stored
     */
    public String storeEdited() throws IOException {
        String message = edited == null ? null : store(edited);
        if (message == null) {
            edited = null;
            getDataObject().setModified(false);
        }
        return message;
    }

    /**
     * Drops the edited task; the file keeps the stored one.
     */
    public void discard() {
        edited = null;
        getDataObject().setModified(false);
    }

    /**
     * The ladders the task runs: "ladderdiagram" to their file names.
     */
    @Override
    public Map<String, List<String>> getLadderActivePaths() {
        Map<String, List<String>> paths = new LinkedHashMap<>();
        for (Path path : getPouTask().getPaths()) {
            paths.computeIfAbsent(path.getFolder(), f -> new ArrayList<>()).add(path.getFileName());
        }
        return paths;
    }

    /**
     * A compiler message about the task opens it.
     */
    @Override
    public void link(Map<Log.Key, String> data) {
        OpenCookie open = getDataObject().getLookup().lookup(OpenCookie.class);
        if (open != null) {
            open.open();
        }
    }
}
