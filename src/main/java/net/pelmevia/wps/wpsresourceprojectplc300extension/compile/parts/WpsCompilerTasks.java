/*
 * Compiles every task controller of a resource into three in-memory binary images, stored by file
 * name: a POU-call table (.tpc), a task-control block (.vtc) and a task-configuration block
 * (.ltc). buildTask gives each task a running index and calls the three builders in a fixed order.
 * The configuration block records offsets that the other two builders leave in shared fields.
 * While it builds, it resolves task-linked variables to code locations, removes them from the
 * caller's remainingVars map and reports missing, mistyped or non-writable variables to its own
 * analiser. After the last task it warns about POUs never reached and about POUs reached from more
 * than one task.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser.Code;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc300extension.Compiler_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.Compiler_PLC300.TASKS;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.TaskConfigStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.TaskConfigStructR2;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.TaskControlStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.TaskControlStructR2;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.TaskControlStructR3;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.COUNT_SRC;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.DI_EDGE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.TASK_MODE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.TASK_SYSTEM_MODE;
import net.pelmevia.wps.xmltaskapi.xmlclasses.Path;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

import static net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.COUNT_SRC.*;
import static net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.DI_EDGE.RISING;

public class WpsCompilerTasks {

    /**
     * Source of every lookup used here: resource properties for input edges, the struct provider,
     * the device and its firmware version, and the folder that task ladder paths are resolved
     * against.
     */
    private final Resource resource;
    private final WpsCompilerVariables_PLC300 variablesCompiler;
    /**
     * Tasks grouped by kind. buildTask reads the SYS, T_100US, EINT1 and EINT3 lists directly to
     * compute taskCount, so those keys must be present. The map's iteration order decides each
     * task's index, and so its file names and offsets.
     */
    private final Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks;
    /**
     * Starts as a copy of every POU name known to the code compiler. Names are removed as their
     * instances are found to be called, and whatever is left after buildTask becomes a W0065
     * warning. List.remove drops only the first match, so a name listed twice needs two removals.
     */
    private final List<String> pouUnusedList;
    /**
     * Collects the warnings and errors of this pass. It is created per instance and read through
     * getAnaliser after buildTask returns.
     */
    private final CompilationAnaliser analiser;
    /**
     * Shared with the caller and mutated in place: each variable bound to a task slot is removed,
     * so the caller is left with only the variables no task consumed.
     */
    private final Map<VARIABLE, Entry<String, FileObject>> remainingVars;
    /**
     * Call graph of POU instances; used to find which instances a task calls, their descendants
     * and the tasks each instance is reached from.
     */
    private final PouInstanceList pouInstanceList;
    /**
     * Output images keyed as "task<index>.tpc", ".vtc" and ".ltc". A key is only added when its
     * struct or table was written without an IOException.
     */
    private final Map<String, ByteArrayOutputStream> mapTasks;
    /**
     * Receives tasks whose counter source is quadrature or direction/pulse on DI9/DI10 when the
     * device firmware is 2.0 or newer.
     */
    private final FirmwareRestrictions fwRestrictions;

    /**
     * Copies the POU names into a new list so the removals made during buildTask leave the code
     * compiler's own list untouched. The analiser and the output map start empty for each
     * instance.
     */
    public WpsCompilerTasks(Resource resource, Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks,
            WpsCompilerVariables_PLC300 variablesCompiler, WpsCompilerCode_PLC300 codeCompiler,
            PouInstanceList pouInstanceList, FirmwareRestrictions fwRestrictions,
            Map<VARIABLE, Entry<String, FileObject>> remainingVars) {
        this.resource = resource;
        this.tasks = tasks;
        this.variablesCompiler = variablesCompiler;
        this.pouInstanceList = pouInstanceList;
        this.fwRestrictions = fwRestrictions;
        this.remainingVars = remainingVars;
        this.pouUnusedList = new ArrayList<>();
        this.pouUnusedList.addAll(codeCompiler.getPouNames());
        this.analiser = new CompilationAnaliser();
        this.mapTasks = new HashMap<>();
    }

    /**
     * Read after buildTask; it holds every diagnostic raised by the task pass.
     */
    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    /**
     * Returns the live map, not a copy, so callers see entries added by any later build.
     */
    public Map<String, ByteArrayOutputStream> getMapTasks() {
        return mapTasks;
    }

    /**
     * Builds all task images and then runs the unused-POU and shared-POU checks. It throws E0057
     * before writing anything if the resource has no LadderIecStructProvider. Other problems are
     * only recorded in the analiser, so the method can return normally with errors pending.
     */
    public void buildTask() throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_TASK"));

        // Used only by buildTaskConfig, to read the "DI1".."DI10" edge settings for counter and
        // external-event tasks.
        ResourceProperties properties = resource.getLookup().lookup(ResourceProperties.class);
        LadderIecStructProvider structProv = resource.getLookup().lookup(LadderIecStructProvider.class);

        if (structProv == null) {
            throw new WpsCompilerException(Code.E0057, new String[]{"Task"});
        }

        // One counter runs across all task kinds, so indexes and file names are unique in the
        // resource. For example, two tasks under the first key and one under the second yield
        // task0, task1 and task2.
        int i = 0;

        // Must be set before any buildTaskConfig call, because each config's PouCall offset is
        // taskConfig.size() * taskCount plus that task's table offset.
        taskCount = tasks.get(TASKS.SYS).size() + tasks.get(TASKS.T_100US).size() + tasks.get(TASKS.EINT1).size() + tasks.get(TASKS.EINT3).size();

        for (Compiler_PLC300.TASKS t : tasks.keySet()) {
            for (AbstractTaskController task : tasks.get(t)) {
                // Order matters. buildTaskPouCalls sets pouCallOffset and buildTaskControl sets
                // taskControlOffset, and buildTaskConfig then writes both values for this same
                // task.
                buildTaskPouCalls(task, i);
                buildTaskControl(task, i);
                buildTaskConfig(task, properties, i, structProv);
                i++;
            }
        }

        //Remove os que sao chamados
        for (PouInstance pouInstance : pouInstanceList.listOfCalled()) {
            // A second pass over every called instance, not only those listed under a task.
            // Removing a name that is already gone leaves the list unchanged.
            pouUnusedList.remove(pouInstance.getLadderSource().getName());

            // Descendants of a called instance count as used too, so a POU reached only through
            // another POU is not reported.
            for (PouInstance child : pouInstanceList.listOfDescendantsFrom(pouInstance, true)) {
                pouUnusedList.remove(child.getLadderSource().getName());
            }
        }

        for (String pou : pouUnusedList) {
            // One W0065 per name still in the list, meaning no called instance and no descendant
            // of one referred to it.
            analiser.add(Code.W0065, pou);
        }

        //Identifica duplicação de caminhos em subrotinas
        for (PouInstance pouInstance : pouInstanceList) {
            // i is reused here as a plain counter, since the task index is no longer needed. An
            // instance reached from n tasks gives n-1 W0074 warnings pairing neighbours: tasks [A,
            // B, C] report (A, B) and (B, C). One task gives none.
            if (pouInstance.isCalled() && pouInstance.getTasks() != null) {
                for (i = 0; i < pouInstance.getTasks().size() - 1; i++) {
                    analiser.add(Code.W0074, pouInstance.getLadderSource().getName(), pouInstance.getTasks().get(i).getTaskFileName(), pouInstance.getTasks().get(i + 1).getTaskFileName());
                }
            }
        }
    }

    /**
     * Binds the counter value variable for sources other than quadrature and direction/pulse. The
     * variable must exist (E0051), resolve to UDINT or DWORD (E0050), and if it has an AT address,
     * its second character must be one of the rw Modbus prefixes (E0052). Only when all checks
     * pass is its code location copied into the Count slot.
     */
    private void configCount2Task(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("UDINT") && !dt.equals("DWORD")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0050, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            // Removing the resolved variable marks it as consumed by this task, so the caller's
            // remaining-variables map no longer lists it.
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR count = finalCodeVar.getValue();
            // When the resolved entry has no CODEVAR, the Count slot keeps whatever the new struct
            // held, and no diagnostic is raised here.
            if (count != null) {
                // ibase, len, position and type are narrowed to byte and offset to int, so a value
                // above 127 wraps into a negative byte.
                taskConfig.getCount().setIbase((byte) count.ibase.get());
                taskConfig.getCount().setLen((byte) count.len.get());
                taskConfig.getCount().setOffset((int) count.offset.get());
                taskConfig.getCount().setPosition((byte) count.position.get());
                taskConfig.getCount().setType((byte) count.type.get());
            }
        }
    }

    /**
     * Same checks as configCount2Task (UDINT or DWORD, E0050), but the location goes into the
     * Preset slot. It is used for counter sources other than quadrature and direction/pulse.
     */
    private void configCountPreset2Task(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("UDINT") && !dt.equals("DWORD")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0050, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            // The variable found in the global map is resolved again to its final code location;
            // that entry's key is what gets removed from remainingVars.
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR preset = finalCodeVar.getValue();
            if (preset != null) {
                taskConfig.getPreset().setIbase((byte) preset.ibase.get());
                taskConfig.getPreset().setLen((byte) preset.len.get());
                taskConfig.getPreset().setOffset((int) preset.offset.get());
                taskConfig.getPreset().setPosition((byte) preset.position.get());
                taskConfig.getPreset().setType((byte) preset.type.get());
            }
        }
    }

    /**
     * Preset binding for quadrature and direction/pulse sources: the variable must resolve to
     * DINT, otherwise E0049 is raised instead of E0050. The existence and rw-address rules are the
     * same as for the other counter variables.
     */
    private void configCountPresetTask(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("DINT")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0049, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR preset = finalCodeVar.getValue();
            if (preset != null) {
                taskConfig.getPreset().setIbase((byte) preset.ibase.get());
                taskConfig.getPreset().setLen((byte) preset.len.get());
                taskConfig.getPreset().setOffset((int) preset.offset.get());
                taskConfig.getPreset().setPosition((byte) preset.position.get());
                taskConfig.getPreset().setType((byte) preset.type.get());
            }
        }
    }

    /**
     * Restart binding for counter sources other than quadrature and direction/pulse. UDINT or
     * DWORD is required, and the location goes into the Restart slot.
     */
    private void configCountRestart2Task(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("UDINT") && !dt.equals("DWORD")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0050, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR restart = finalCodeVar.getValue();
            if (restart != null) {
                taskConfig.getRestart().setIbase((byte) restart.ibase.get());
                taskConfig.getRestart().setLen((byte) restart.len.get());
                taskConfig.getRestart().setOffset((int) restart.offset.get());
                taskConfig.getRestart().setPosition((byte) restart.position.get());
                taskConfig.getRestart().setType((byte) restart.type.get());
            }
        }
    }

    /**
     * Restart binding for quadrature and direction/pulse sources. DINT is required (E0049), and
     * the location goes into the Restart slot.
     */
    private void configCountRestartTask(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("DINT")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0049, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR restart = finalCodeVar.getValue();
            if (restart != null) {
                taskConfig.getRestart().setIbase((byte) restart.ibase.get());
                taskConfig.getRestart().setLen((byte) restart.len.get());
                taskConfig.getRestart().setOffset((int) restart.offset.get());
                taskConfig.getRestart().setPosition((byte) restart.position.get());
                taskConfig.getRestart().setType((byte) restart.type.get());
            }
        }
    }

    /**
     * Count binding for quadrature and direction/pulse sources. DINT is required (E0049), and the
     * location goes into the Count slot.
     */
    private void configCountTask(String varName, AbstractTaskController task, List<Character> rwPrefix, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        String dt = variablesCompiler.getFinalDataType(variable);
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
        } else if (!dt.equals("DINT")) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0049, task.getTaskFileName(), varName, variable.getDatatype());
        } else if (!variable.getAt().isEmpty()
                && !rwPrefix.contains(variable.getAt().charAt(1))) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0052, task.getTaskFileName(), varName, variable.getAt());
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR count = finalCodeVar.getValue();
            if (count != null) {
                taskConfig.getCount().setIbase((byte) count.ibase.get());
                taskConfig.getCount().setLen((byte) count.len.get());
                taskConfig.getCount().setOffset((int) count.offset.get());
                taskConfig.getCount().setPosition((byte) count.position.get());
                taskConfig.getCount().setType((byte) count.type.get());
            }
        }
    }

    /**
     * Binds the task's system variable to the TaskDisable slot. It checks only that the variable
     * exists (E0048): no data type or rw-address check. When it succeeds, it overwrites the
     * TaskDisable defaults that buildTaskConfig set from the task mode.
     */
    private void configSystemTask(String varName, AbstractTaskController task, TaskConfigStruct taskConfig, LadderIecStructProvider structProv) {
        VARIABLE variable = variablesCompiler.getVARIABLE(varName, variablesCompiler.getGlobalVarMap());
        if (variable == null) {
            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            analiser.add(link, Code.E0048, task.getTaskFileName(), varName);
        } else {
            Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            remainingVars.remove(finalCodeVar.getKey());
            CodeStruct.CODEVAR taskDisable = finalCodeVar.getValue();
            if (taskDisable != null) {
                taskConfig.getTaskDisable().setIbase((byte) taskDisable.ibase.get());
                taskConfig.getTaskDisable().setLen((byte) taskDisable.len.get());
                taskConfig.getTaskDisable().setOffset((int) taskDisable.offset.get());
                taskConfig.getTaskDisable().setPosition((byte) taskDisable.position.get());
                taskConfig.getTaskDisable().setType((byte) taskDisable.type.get());
            }
        }
    }

    /**
     * Resolves each path of the task's POU configuration against the resource folder, as folder,
     * then file name plus extension. Paths with no matching file are skipped, so the array can be
     * shorter than the path list. buildTaskConfig stores its length as NumPous.
     */
    public static FileObject[] getTaskLadderFiles(Resource resource, AbstractTaskController task) {
        List<FileObject> fileObjects = new ArrayList<>();

        for (Path path : task.getPouTask().getPaths()) {
            FileObject folder = resource.getResourceFolder().getFileObject(path.getFolder());
            FileObject fileObject = folder == null ? null : folder.getFileObject(path.getFileName(), path.getExtension());
            if (fileObject != null) {
                fileObjects.add(fileObject);
            }
        }

        return fileObjects.toArray(new FileObject[fileObjects.size()]);
    }

    /**
     * Start of the current task's call table within the run of all tables; -1 until the first
     * buildTaskPouCalls. buildTaskConfig reads it for the same task.
     */
    int pouCallOffset = -1;
    /**
     * Running total of the table sizes written so far; it becomes the next task's pouCallOffset.
     */
    int nextPouCallOffset = 0;

    /**
     * Writes the task's call table: one little-endian 16-bit instance index per instance the task
     * calls, padded with zero bytes to a multiple of 4. It also removes those instances and their
     * descendants from pouUnusedList.
     */
    private void buildTaskPouCalls(AbstractTaskController task, int index) {

        String filename = "task" + index + ".tpc";

        List<PouInstance> calledFromTask = pouInstanceList.listOfCalledFrom(task);

        // Taken before the running total advances, so this task's offset is where its own table
        // begins.
        pouCallOffset = nextPouCallOffset;

        // Two bytes per call rounded up to 4. Three calls need 6 bytes, padded to 8; two calls
        // need exactly 4. With no calls the table is empty and the next offset does not move.
        int bufferSize = calledFromTask.size() * 2;
        if ((bufferSize % 4) != 0) {
            bufferSize += 4 - (bufferSize % 4);
        }
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Advances by the padded size, so every table starts on a 4-byte boundary relative to the
        // first one.
        nextPouCallOffset += bufferSize;

        for (PouInstance pouInstance : calledFromTask) {
            //remove da lista dos pou unicos
            pouUnusedList.remove(pouInstance.getLadderSource().getName());
            //remove os children da lista dos pou unicos
            for (PouInstance child : pouInstanceList.listOfDescendantsFrom(pouInstance, true)) {
                pouUnusedList.remove(child.getLadderSource().getName());
            }
            // The instance index is narrowed to 16 bits. The buffer was sized for exactly these
            // writes, and the padding left at the end stays zero.
            buffer.putShort((short) pouInstance.getInstanceIndex());
        }

        try {
            // Closing a ByteArrayOutputStream has no effect on its contents, so the stream stored
            // in mapTasks stays readable after the try-with-resources block.
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                output.write(buffer.array());
                mapTasks.put(filename, output);
            }
            // Logged only when the bytes were stored without an IOException.
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Start of the current task's control block within the run of all control blocks; -1 until the
     * first buildTaskControl.
     */
    int taskControlOffset = -1;
    /**
     * Running total of control block sizes; each task's block starts where the previous one ended.
     */
    int nextTaskControlOffset = 0;

    /**
     * Writes a freshly constructed control block for the task. The layout depends on firmware: R2
     * below 2.1, R3 otherwise. The shared offset advances by that struct's size, so mixing layouts
     * within one build would change the spacing.
     */
    private void buildTaskControl(AbstractTaskController task, int index) {

        String filename = "task" + index + ".vtc";

        TaskControlStruct taskControl;

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            // The same 2.1 threshold decides the config layout in buildTaskConfig, so the control
            // and config formats always change together.
            if (getResourceDevice().getVersionNumberFormat() < 2.1f) {
                taskControl = new TaskControlStructR2();
                taskControl.writeObject(output);
            } else {
                taskControl = new TaskControlStructR3();
                taskControl.writeObject(output);
            }

            // Stored before the offsets move. If writeObject throws, neither the map nor the
            // offsets change for this task.
            mapTasks.put(filename, output);

            taskControlOffset = nextTaskControlOffset;
            nextTaskControlOffset += taskControl.size();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                output.close();
                Log.Item.CREATED.putItem(filename);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Looked up from the resource on each call rather than cached.
     */
    private ResourceDevice getResourceDevice() {
        return resource.getLookup().lookup(ResourceDevice.class);
    }

    int taskConfigSize = -1;

    /**
     * Fills the configuration block for one task: mode, TaskDisable defaults, priority, watchdog,
     * then settings specific to the task type. It finishes with the POU count and the two offsets,
     * and stores the result as "task<index>.ltc". Problems are reported to the analiser; only an
     * invalid enum name in the task settings would throw out of here.
     */
    private void buildTaskConfig(AbstractTaskController task, ResourceProperties properties, int index, LadderIecStructProvider structProv) {
        ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);

        TaskConfigStruct taskConfig;
        // Below firmware 2.1 the base layout is used, from 2.1 on the R2 layout. Its size() feeds
        // the PouCall offset below.
        if (device.getVersionNumberFormat() < 2.1f) {
            taskConfig = new TaskConfigStruct();
        } else {
            taskConfig = new TaskConfigStructR2();
        }

        //recupera os modbus para conferir se sao de escrita
        List<Character> rwPrefix = new ArrayList<>();
        // Collects the first character of every Modbus prefix whose function is "rw", across all
        // ranges. Counter variables with an AT address must use one of these. Duplicates are
        // harmless because only contains is used.
        for (Range r : getResourceDevice().getDeviceInfo().getRangeList()) {
            for (Range.Modbus m : r.getModbus()) {
                if (m.getFunction().equals("rw")) {
                    rwPrefix.add(m.getPrefix().charAt(0));
                }
            }
        }

        //definição do tipo de trabalho da tarefa
        TASK_MODE type = TASK_MODE.valueOf(task.getPouTask().getType());

        // SYSTEM tasks are written with the START or STOP mode, chosen by the task's system
        // option. Any other option leaves the mode and TaskDisable slot as constructed. The
        // TaskDisable defaults differ only in position: 1 for START, 2 for STOP, 0 for every
        // non-system mode.
        if (type == TASK_MODE.SYSTEM) {
            TASK_SYSTEM_MODE systemMode = TASK_SYSTEM_MODE.valueOf(task.getPouTask().getTaskSystem().getOption());
            if (systemMode == TASK_SYSTEM_MODE.START) {
                taskConfig.setMode((byte) TASK_MODE.START.ordinal());
                taskConfig.getTaskDisable().setIbase((byte) 11);
                taskConfig.getTaskDisable().setLen((byte) 8);
                taskConfig.getTaskDisable().setOffset(408);
                taskConfig.getTaskDisable().setPosition((byte) 1);
                taskConfig.getTaskDisable().setType((byte) 1);
            } else if (systemMode == TASK_SYSTEM_MODE.STOP) {
                taskConfig.setMode((byte) TASK_MODE.STOP.ordinal());
                taskConfig.getTaskDisable().setIbase((byte) 11);
                taskConfig.getTaskDisable().setLen((byte) 8);
                taskConfig.getTaskDisable().setOffset(408);
                taskConfig.getTaskDisable().setPosition((byte) 2);
                taskConfig.getTaskDisable().setType((byte) 1);
            }
        } else {
            // The mode byte is the enum ordinal, so reordering TASK_MODE would change the emitted
            // value.
            taskConfig.setMode((byte) type.ordinal());
            taskConfig.getTaskDisable().setIbase((byte) 11);
            taskConfig.getTaskDisable().setLen((byte) 8);
            taskConfig.getTaskDisable().setOffset(408);
            taskConfig.getTaskDisable().setPosition((byte) 0);
            taskConfig.getTaskDisable().setType((byte) 1);
        }

        // Priority is narrowed to a byte.
        taskConfig.setPriority((byte) task.getPouTask().getPriority());

        // Time and sensitivity are written only when the watchdog is selected; otherwise both
        // fields are 0, whatever values are stored.
        boolean watchdogSelected = task.getPouTask().getWatchdog().isSelected();
        taskConfig.setWatchdog((short) (watchdogSelected ? task.getPouTask().getWatchdog().getTime() : 0));
        taskConfig.setSensitivityWatchdog((byte) (watchdogSelected ? task.getPouTask().getWatchdog().getSensitivity() : 0));

        //recupera configurações especificas de cada tipo de tarefa
        switch (type) {
            case COUNT:
                //fonte do contador
                COUNT_SRC di = COUNT_SRC.valueOf(task.getPouTask().getCount().getOption());
                taskConfig.setCountSource((byte) di.ordinal());

                // For a digital-input source, the edge comes from the resource property of the
                // same input ("DI1".."DI10"; the DI010 constant maps to "DI10"), with RISING when
                // the property is absent. Non-DI sources leave the edge byte untouched.
                if (di == DI01) {
                    DI_EDGE edge = properties.get("DI1") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI1"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI02) {
                    DI_EDGE edge = properties.get("DI2") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI2"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI03) {
                    DI_EDGE edge = properties.get("DI3") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI3"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI04) {
                    DI_EDGE edge = properties.get("DI4") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI4"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI05) {
                    DI_EDGE edge = properties.get("DI5") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI5"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI06) {
                    DI_EDGE edge = properties.get("DI6") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI6"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI07) {
                    DI_EDGE edge = properties.get("DI7") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI7"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI08) {
                    DI_EDGE edge = properties.get("DI8") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI8"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI09) {
                    DI_EDGE edge = properties.get("DI9") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI9"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI010) {
                    DI_EDGE edge = properties.get("DI10") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI10"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                }

                //Descobre variáveis requeridas
                if (di == QUADRATURE_AB || di == QUADRATURE_DI9_DI10 || di == DIR_PULSE_DI9_DI10) {
                    String varName = task.getPouTask().getCount().getCountVariable();
                    if (varName != null) {
                        configCountTask(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getCount().getPresetVariable();
                    if (varName != null) {
                        configCountPresetTask(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getCount().getRestartVariable();
                    if (varName != null) {
                        configCountRestartTask(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getSystemVariable();
                    if (varName != null) {
                        configSystemTask(varName, task, taskConfig, structProv);
                    }
                } else {
                    String varName = task.getPouTask().getCount().getCountVariable();
                    if (varName != null) {
                        configCount2Task(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getCount().getPresetVariable();
                    if (varName != null) {
                        configCountPreset2Task(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getCount().getRestartVariable();
                    if (varName != null) {
                        configCountRestart2Task(varName, task, rwPrefix, taskConfig, structProv);
                    }
                    varName = task.getPouTask().getSystemVariable();
                    if (varName != null) {
                        configSystemTask(varName, task, taskConfig, structProv);
                    }
                }

                // On firmware below 2.1, any source whose ordinal is at or after DI01 raises
                // E0073. This relies on COUNT_SRC declaring DI01 before every source rejected
                // here.
                if (device.getVersionNumberFormat() < 2.1f) {
                    if (di.ordinal() >= COUNT_SRC.DI01.ordinal()) {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0073, task.getTaskFileName());
                    }
                }
                // DI9/DI10 quadrature and direction/pulse sources are an error (E0071) below
                // firmware 2.0. From 2.0 on they are accepted but handed to fwRestrictions
                // together with the task.
                if (di == COUNT_SRC.QUADRATURE_DI9_DI10) {
                    if (device.getVersionNumberFormat() < 2.0f) {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0071, task.getTaskFileName());
                    } else {
                        fwRestrictions.add_TASK_QUADRATURE_DI9_DI10(new FirmwareRestrictions.TaskRestriction(task));
                    }
                } else if (di == COUNT_SRC.DIR_PULSE_DI9_DI10) {
                    if (device.getVersionNumberFormat() < 2.0f) {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0071, task.getTaskFileName());
                    } else {
                        fwRestrictions.add_TASK_DIRPULSE_DI9_DI10(new FirmwareRestrictions.TaskRestriction(task));
                    }
                }

                break;
            case CYCLIC:
                // Interval and start delay are narrowed to 16 bits.
                taskConfig.setIntervalTime((short) task.getPouTask().getCyclic().getTimeInterval());
                taskConfig.setStartDelay((short) task.getPouTask().getCyclic().getStartDelay());

                // varName is declared in the switch block, so the EVENT and EXT_EVENT cases reuse
                // it by assignment. A system variable that resolves without a CODEVAR raises
                // E0048, and the TaskDisable defaults stay in place.
                String varName = task.getPouTask().getSystemVariable();
                if (varName != null) {
                    Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                    if (finalCodeVar != null) {
                        remainingVars.remove(finalCodeVar.getKey());
                    }
                    CodeStruct.CODEVAR taskDisable = finalCodeVar == null ? null : finalCodeVar.getValue();
                    if (taskDisable != null) {
                        taskConfig.getTaskDisable().setIbase((byte) taskDisable.ibase.get());
                        taskConfig.getTaskDisable().setLen((byte) taskDisable.len.get());
                        taskConfig.getTaskDisable().setOffset((int) taskDisable.offset.get());
                        taskConfig.getTaskDisable().setPosition((byte) taskDisable.position.get());
                        taskConfig.getTaskDisable().setType((byte) taskDisable.type.get());
                    } else {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0048, task.getTaskFileName(), varName);
                    }
                }
                break;
            case EVENT:
                // The event variable goes into the Single slot. An unresolved variable raises
                // E0051, and one that resolves without a CODEVAR raises E0048.
                varName = task.getPouTask().getEvent().getVariable();
                if (varName != null) {
                    Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                    if (finalCodeVar != null) {
                        remainingVars.remove(finalCodeVar.getKey());
                        CodeStruct.CODEVAR single = finalCodeVar.getValue();
                        if (single != null) {
                            taskConfig.getSingle().setIbase((byte) single.ibase.get());
                            taskConfig.getSingle().setLen((byte) single.len.get());
                            taskConfig.getSingle().setOffset((int) single.offset.get());
                            taskConfig.getSingle().setPosition((byte) single.position.get());
                            taskConfig.getSingle().setType((byte) single.type.get());
                        } else {
                            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                            analiser.add(link, Code.E0048, task.getTaskFileName(), varName);
                        }
                    } else {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0051, task.getTaskFileName(), varName);
                    }
                }

                // The system variable overrides the TaskDisable defaults, as in the cyclic case.
                varName = task.getPouTask().getSystemVariable();
                if (varName != null) {
                    Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                    if (finalCodeVar != null) {
                        remainingVars.remove(finalCodeVar.getKey());
                    }
                    CodeStruct.CODEVAR restart = finalCodeVar == null ? null : finalCodeVar.getValue();
                    if (restart != null) {
                        taskConfig.getTaskDisable().setIbase((byte) restart.ibase.get());
                        taskConfig.getTaskDisable().setLen((byte) restart.len.get());
                        taskConfig.getTaskDisable().setOffset((int) restart.offset.get());
                        taskConfig.getTaskDisable().setPosition((byte) restart.position.get());
                        taskConfig.getTaskDisable().setType((byte) restart.type.get());
                    } else {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0048, task.getTaskFileName(), varName);
                    }
                }
                break;
            case EXT_EVENT:
                // Reuses the di variable declared in the COUNT case. The external-event option is
                // decoded with the same COUNT_SRC enum and the same DI edge lookup.
                di = COUNT_SRC.valueOf(task.getPouTask().getExtEvent().getOption());
                taskConfig.setCountSource((byte) di.ordinal());

                if (di == DI01) {
                    DI_EDGE edge = properties.get("DI1") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI1"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI02) {
                    DI_EDGE edge = properties.get("DI2") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI2"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI03) {
                    DI_EDGE edge = properties.get("DI3") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI3"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI04) {
                    DI_EDGE edge = properties.get("DI4") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI4"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI05) {
                    DI_EDGE edge = properties.get("DI5") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI5"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI06) {
                    DI_EDGE edge = properties.get("DI6") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI6"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI07) {
                    DI_EDGE edge = properties.get("DI7") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI7"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI08) {
                    DI_EDGE edge = properties.get("DI8") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI8"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI09) {
                    DI_EDGE edge = properties.get("DI9") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI9"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                } else if (di == DI010) {
                    DI_EDGE edge = properties.get("DI10") == null ? RISING : AbstractTaskController.DI_EDGE.valueOf((String) properties.get("DI10"));
                    taskConfig.setEdgeType((byte) edge.ordinal());
                }

                varName = task.getPouTask().getSystemVariable();

                // On firmware below 2.1, a digital-input source raises E0072, and the system
                // variable is not bound at all. Otherwise the system variable goes into
                // TaskDisable: an unresolved name gives E0074, and a missing CODEVAR gives E0048.
                if (device.getVersionNumberFormat() < 2.1f && di.ordinal() >= COUNT_SRC.DI01.ordinal()) {
                    OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                    analiser.add(link, Code.E0072, task.getTaskFileName());
                } else if (varName != null) {
                    Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                    if (finalCodeVar != null) {
                        remainingVars.remove(finalCodeVar.getKey());
                        CodeStruct.CODEVAR restart = finalCodeVar.getValue();
                        if (restart != null) {
                            taskConfig.getTaskDisable().setIbase((byte) restart.ibase.get());
                            taskConfig.getTaskDisable().setLen((byte) restart.len.get());
                            taskConfig.getTaskDisable().setOffset((int) restart.offset.get());
                            taskConfig.getTaskDisable().setPosition((byte) restart.position.get());
                            taskConfig.getTaskDisable().setType((byte) restart.type.get());
                        } else {
                            OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                            analiser.add(link, Code.E0048, task.getTaskFileName(), varName);
                        }
                    } else {
                        OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                        analiser.add(link, Code.E0074, task.getTaskFileName(), varName);
                    }
                }
                break;
            default:
                break;
        }

        // Counts only the ladder files that exist, narrowed to a byte.
        taskConfig.setNumPous((byte) getTaskLadderFiles(resource, task).length);

        // The offset left by buildTaskControl for this same task, narrowed to 16 bits.
        taskConfig.setTaskControl((short) taskControlOffset);
        // Config blocks for all tasks come first and the call tables follow them. If size() were
        // 40, with taskCount 3 and this task's table at 8, PouCall would be 40 * 3 + 8 = 128. The
        // sum is narrowed to 16 bits.
        taskConfig.setPouCall((short) (taskConfig.size() * taskCount + pouCallOffset));

        String filename = "task" + index + ".ltc";

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            taskConfig.writeObject(output);

            // Stored only when writeObject succeeds; closing the stream afterwards does not
            // discard its bytes.
            mapTasks.put(filename, output);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                output.close();
                Log.Item.CREATED.putItem(filename);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    /**
     * Set by buildTask before the first task is built; -1 until then.
     */
    int taskCount = -1;
}
