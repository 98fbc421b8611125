/*
 * Compiles the tasks of a drive resource into in-memory images keyed by file name: for each task,
 * in slot order (SYS, T_100US, EINT1, EINT3) and priority order within a slot, its POU-call table
 * (task<i>.tpc: the 16-bit call-table index of each program instance it runs, padded to 4 bytes)
 * and its control image (task<i>.vtc: the zeroed work area for the temporary results of the POUs it
 * runs, which a device may precede with its own control block). The system variable that can
 * disable a task is consumed from the remaining variables. POUs that no task reaches give W0065.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsCompilerTasks_CFW300 {

    protected final Resource resource;
    protected final Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks;
    protected final WpsCompilerVariables_CFW300 variablesCompiler;
    protected final PouInstanceList pouInstanceList;
    protected final Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars;
    protected final Map<String, ByteArrayOutputStream> mapTasks = new LinkedHashMap<>();
    private final List<String> pouUnusedList = new ArrayList<>();
    private final CompilationAnaliser analiser = new CompilationAnaliser();

    public WpsCompilerTasks_CFW300(Resource resource, Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerVariables_CFW300 variablesCompiler, WpsCompilerCode codeCompiler, PouInstanceList pouInstanceList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        this.resource = resource;
        this.tasks = tasks;
        this.variablesCompiler = variablesCompiler;
        this.pouInstanceList = pouInstanceList;
        this.remainingVars = remainingVars;
        this.pouUnusedList.addAll(codeCompiler.getPouNames());
    }

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    public Map<String, ByteArrayOutputStream> getMapTasks() {
        return mapTasks;
    }

    public void buildTask() {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_TASK"));
        int index = 0;
        for (List<AbstractTaskController> slot : tasks.values()) {
            for (AbstractTaskController task : slot) {
                String systemVariable = task.getPouTask().getSystemVariable();
                if (systemVariable != null && !systemVariable.isEmpty()) {
                    remainingVars.remove(variablesCompiler.getVARIABLE(systemVariable, variablesCompiler.getGlobalVarMap()));
                }
                buildTaskPouCalls(task, index);
                buildTaskControl(task, index);
                index++;
            }
        }
        for (PouInstance instance : pouInstanceList.listOfCalled()) {
            pouUnusedList.remove(instance.getLadderSource().getName());
        }
        for (String pou : pouUnusedList) {
            analiser.add(CompilationAnaliser.Code.W0065, pou);
        }
    }

    private void buildTaskPouCalls(AbstractTaskController task, int index) {
        String filename = "task" + index + ".tpc";
        List<PouInstance> calledFromTask = pouInstanceList.listOfCalledFrom(task);
        int bufferSize = calledFromTask.size() * 2;
        if (bufferSize % 4 != 0) {
            bufferSize += 4 - bufferSize % 4;
        }
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
        for (PouInstance instance : calledFromTask) {
            buffer.putShort((short) instance.getInstanceIndex());
        }
        store(filename, buffer.array());
    }

    /**
     * The zeroed work area of the task: the temporary results of its programs and of the POUs
     * they call, rounded up to 4 bytes.
     */
    protected void buildTaskControl(AbstractTaskController task, int index) {
        long bytesAlloc = pouInstanceList.calculateAllocation(task, true) + pouInstanceList.calculateAllocation(task, false);
        if (bytesAlloc % 4 != 0) {
            bytesAlloc += 4 - bytesAlloc % 4;
        }
        store("task" + index + ".vtc", new byte[(int) bytesAlloc]);
    }

    private void store(String filename, byte[] bytes) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(bytes);
            mapTasks.put(filename, output);
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
