/*
 * Links the task images that WpsCompilerTasks keeps in memory (task<index>.ltc, .tpc, .vtc, the
 * index running over the task slots in the same order) into the work folder: the configurations of
 * each slot (tasks_sys, tasks_100us, tasks_eint1 and, for the EINT3 slot, tasks_eint2
 * .taskconfigs), the POU-call tables of all tasks (tasks.tpcs) and the whole task area, the
 * configurations followed by the call tables (tasks.tsks). linkVariablesTasks writes the tasks'
 * control blocks (varTasks.bin), which go to the volatile area.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectplc300extension.Compiler_PLC300;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class WpsLinkerTasks {

    public static final String TASKS_POUCALLS_FILE_NAME = "tasks.tpcs";
    public static final String TASKS_FILE_NAME = "tasks.tsks";
    public static final String VAR_TASKS_FILE_NAME = "varTasks.bin";
    private static final Map<Compiler_PLC300.TASKS, String> SLOT_FILES = new EnumMap<>(Compiler_PLC300.TASKS.class);

    static {
        SLOT_FILES.put(Compiler_PLC300.TASKS.SYS, "tasks_sys.taskconfigs");
        SLOT_FILES.put(Compiler_PLC300.TASKS.T_100US, "tasks_100us.taskconfigs");
        SLOT_FILES.put(Compiler_PLC300.TASKS.EINT1, "tasks_eint1.taskconfigs");
        SLOT_FILES.put(Compiler_PLC300.TASKS.EINT3, "tasks_eint2.taskconfigs");
    }

    private final Resource resource;
    private final Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks;
    private final WpsCompilerTasks tasksCompiler;

    public WpsLinkerTasks(Resource resource, Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerTasks tasksCompiler) {
        this.resource = resource;
        this.tasks = tasks;
        this.tasksCompiler = tasksCompiler;
    }

    /**
     * Appends the image of one task, if the task compiler made it.
     */
    private void append(ByteArrayOutputStream target, String name) throws IOException {
        ByteArrayOutputStream image = tasksCompiler.getMapTasks().get(name);
        if (image != null) {
            image.writeTo(target);
        }
    }

    private void write(String name, ByteArrayOutputStream data) throws WpsCompilerException {
        try {
            FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), name);
            try (OutputStream out = file.getOutputStream()) {
                data.writeTo(out);
            }
            Log.Item.CREATED.putItem(name);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{name});
        }
    }

    public void link() throws WpsCompilerException {
        ByteArrayOutputStream configs = new ByteArrayOutputStream();
        ByteArrayOutputStream pouCalls = new ByteArrayOutputStream();
        int index = 0;
        try {
            for (Compiler_PLC300.TASKS slot : tasks.keySet()) {
                ByteArrayOutputStream slotConfigs = new ByteArrayOutputStream();
                for (AbstractTaskController task : tasks.get(slot)) {
                    append(slotConfigs, "task" + index + ".ltc");
                    append(pouCalls, "task" + index + ".tpc");
                    index++;
                }
                slotConfigs.writeTo(configs);
                write(SLOT_FILES.get(slot), slotConfigs);
            }
            write(TASKS_POUCALLS_FILE_NAME, pouCalls);
            pouCalls.writeTo(configs);
            write(TASKS_FILE_NAME, configs);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{TASKS_FILE_NAME});
        }
    }

    /**
     * Writes the control blocks of all tasks, in task order, to varTasks.bin.
     */
    public void linkVariablesTasks() throws WpsCompilerException {
        ByteArrayOutputStream controls = new ByteArrayOutputStream();
        int index = 0;
        try {
            for (Compiler_PLC300.TASKS slot : tasks.keySet()) {
                for (AbstractTaskController task : tasks.get(slot)) {
                    append(controls, "task" + index + ".vtc");
                    index++;
                }
            }
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{VAR_TASKS_FILE_NAME});
        }
        write(VAR_TASKS_FILE_NAME, controls);
    }
}
