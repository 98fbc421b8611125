/*
 * Compiles a drive resource built on the CFW300 compiler (the CFW300 and the devices that plug
 * their own linker, tasks compiler or variables compiler into it through the create* hooks). The
 * stages: tasks grouped into four execution slots and sorted by priority, intermediate code,
 * variables, the POUs that the tasks run, object code with the POU headers, images and argument
 * tables, task images, linking into the work folder, the communication var map, source and varmap
 * images, and the analysis of unused variables. Messages go to the Output window; a WpsCompilerException skips the remaining
 * stages and any error cleans the work folder.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.SourceCodeStruct;
import net.pelmevia.wps.wpscompiler.struct.VarmapStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.CommunicationVarMapManager;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;
import net.pelmevia.wps.xmltaskapi.xmlclasses.Path;

import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;

/**
 * Device compilers subclass this one and override the create* hooks; build() itself stays shared.
 * prepareTasks fills ladderFiles and userFbFiles, which the variables and code compilers read
 * later, so it must run before them.
 */
public class Compiler_CFW300 extends AbstractCompiler implements ResourceLookup {

    /**
     * Execution slots of the tasks, visited in this order.
     */
    public static enum TASKS {
        /**
         * Stored in an EnumMap, so every loop over the slots visits them in this declaration
         * order. updatePousCalledByTask registers POUs in that order, so reordering the constants
         * changes the order of registration.
         */
        SYS, T_100US, EINT1, EINT3
    }

    /**
     * A new compiler of the same class for the resource: the device compilers inherit it.
     */
    @Override
    public ResourceLookup createResourceLookup() {
        try {
            // Uses the runtime class, so a subclass gets an instance of itself. A subclass without
            // an accessible no-argument constructor fails here and surfaces as an
            // IllegalStateException.
            Compiler_CFW300 compiler = getClass().getDeclaredConstructor().newInstance();
            compiler.setResource(resource);
            return compiler;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void build() {
        try {
            Log.putTitle(NbBundle.getMessage(CompilationAnaliser.class, "DIC_MSG_COMPILELADDER"));
            // Runs before prepareTasks reads the task list and the ladder and user function block
            // folders.
            saveAll();
            Map<TASKS, List<AbstractTaskController>> tasks = prepareTasks();
            buildIntermediateCode();

            PouInstanceList pouInstanceList = new PouInstanceList();
            // VOLATILE and RETAIN stay EDIT if buildVar throws, because the catch below resets
            // only LADDER.
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);
            WpsCompilerVariables_CFW300 variablesCompiler = createVariablesCompiler(pouInstanceList);
            variablesCompiler.buildVar();
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.COMPILE);

            // Needs the variables built first. It throws E0062 when no task path resolves to a
            // file, which skips every later stage.
            updatePousCalledByTask(tasks, pouInstanceList);
            // This one map is passed to buildObjFile, the tasks compiler and finally
            // analyzeUsedVars.
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars = variablesCompiler.getUsedVars();

            WpsCompilerCode codeCompiler = new WpsCompilerCode(resource, equipment, icodeCompiler, variablesCompiler,
                    globalLadderItemListProvider, resource.getResourceWorkFolder(), ladderFiles, pouInstanceList);
            codeCompiler.buildObjFile(remainingVars);
            codeCompiler.buildPouCodeStruct();
            // buildPous and buildPouArgs both take the list of called instances filled in by
            // updatePousCalledByTask.
            codeCompiler.buildPous(pouInstanceList.listOfCalled());
            codeCompiler.buildPouArgs(pouInstanceList.listOfCalled());
            getAnaliser().append(codeCompiler.getAnaliser());
            // Stops before the tasks stage on code errors. The exception carries getAnaliser()
            // itself, which already holds the appended messages; the identity check in the catch
            // keeps them from being appended twice.
            if (codeCompiler.getAnaliser().getNumberOfErrors() > 0) {
                throw new WpsCompilerException(getAnaliser());
            }

            WpsCompilerTasks_CFW300 tasksCompiler = createTasksCompiler(tasks, variablesCompiler, codeCompiler, pouInstanceList, remainingVars);
            tasksCompiler.buildTask();
            getAnaliser().append(tasksCompiler.getAnaliser());
            // Task errors do not abort the build: TASK is marked EDIT, linking still runs, and the
            // errors later trigger clean().
            properties.setKey(ResourceProperties.KEY.TASK, tasksCompiler.getAnaliser().getNumberOfErrors() == 0
                    ? ResourceProperties.STATUS.COMPILE : ResourceProperties.STATUS.EDIT);

            // The device's linker comes from the overridable hook; the CFW300 itself uses
            // WpsLinker_CFW300.
            createLinker(variablesCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList).link();
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.COMPILE);

            buildCommunication(variablesCompiler, pouInstanceList);
            buildSource();
            buildVarmap();

            // Runs last, after code, tasks and linking have all used remainingVars.
            variablesCompiler.analyzeUsedVars(remainingVars);
            getAnaliser().append(variablesCompiler.getAnaliser());
        } catch (WpsCompilerException ex) {
            // Only LADDER is reset here; INFO, TASK and the other keys keep whatever state they
            // reached before the exception.
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            // Exceptions built from a code and arguments, such as E0062, carry their own analiser,
            // and only that one is appended.
            if (ex.analiser != getAnaliser()) {
                getAnaliser().append(ex.analiser);
            }
        }
        // Runs whether or not a stage threw, counting errors from both the exception path and the
        // error path.
        Log.putResult(getAnaliser().getNumberOfErrors(), getAnaliser().getNumberOfWarnings());
        // While WpsCompilerIntermediateCode.DEBUG is set, clean() is never called, even when there
        // are errors.
        if ((getAnaliser().getNumberOfErrors() > 0) && !WpsCompilerIntermediateCode.DEBUG) {
            clean();
        }
    }

    @Override
    protected void buildCloudService() {
        // Any call throws, so a device needing this stage must override it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The communication var map: the globals and the locals of the called POUs, saved in the work
     * folder (varmap.xvm, which buildVarmap packs).
     */
    protected void buildCommunication(WpsCompilerVariables_CFW300 variablesCompiler, PouInstanceList pouInstanceList) {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_COMMUNICATION"));
        CommunicationVarMapManager communicationVarMap = createCommunicationVarMapManager(variablesCompiler, pouInstanceList);
        // Globals go in before the locals of the called POUs, and save() writes once both are in.
        communicationVarMap.addGlobal(variablesCompiler.getGlobalVarMap());
        communicationVarMap.addFile(variablesCompiler.getLocalVarMap());
        communicationVarMap.save();
    }

    /**
     * Hook for devices whose var map differs; the default gets the same resource, variables
     * compiler and instance list.
     */
    protected CommunicationVarMapManager createCommunicationVarMapManager(WpsCompilerVariables_CFW300 variablesCompiler, PouInstanceList pouInstanceList) {
        return new CommunicationVarMapManager(resource, variablesCompiler, pouInstanceList);
    }

    protected WpsCompilerVariables_CFW300 createVariablesCompiler(PouInstanceList pouInstanceList) {
        return new WpsCompilerVariables_CFW300(resource, ladderFiles, userFbFiles, equipment, icodeCompiler, pouInstanceList);
    }

    protected WpsCompilerTasks_CFW300 createTasksCompiler(Map<TASKS, List<AbstractTaskController>> tasks, WpsCompilerVariables_CFW300 variablesCompiler,
            WpsCompilerCode codeCompiler, PouInstanceList pouInstanceList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        return new WpsCompilerTasks_CFW300(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, remainingVars);
    }

    protected WpsLinker_CFW300 createLinker(WpsCompilerVariables_CFW300 variablesCompiler, Map<TASKS, List<AbstractTaskController>> tasks,
            WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        return new WpsLinker_CFW300(resource, variablesCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    /**
     * The tasks of the resource in their slots (slotOf), each slot by priority; a task
     * without programs gives W0055. Also lists the ladder and user function block files; a
     * resource without ladder files gives E0056.
     */
    protected final Map<TASKS, List<AbstractTaskController>> prepareTasks() throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_PREPARINGTASK"));
        Collection<? extends AbstractTaskController> resourceTasks = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractTaskController.class);
        // Every slot gets a list up front, so tasks.get(slotOf(task)) never returns null and empty
        // slots still reach the later stages.
        Map<TASKS, List<AbstractTaskController>> tasks = new EnumMap<>(TASKS.class);
        for (TASKS t : TASKS.values()) {
            tasks.put(t, new ArrayList<>());
        }
        for (AbstractTaskController task : resourceTasks) {
            // A task with no program paths only warns and is left out of every slot.
            if (task.getPouTask().getPaths().isEmpty()) {
                OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                getAnaliser().add(link, CompilationAnaliser.Code.W0055, new String[]{task.getTaskFileName()});
                continue;
            }
            tasks.get(slotOf(task)).add(task);
        }
        for (List<AbstractTaskController> list : tasks.values()) {
            // Ascending priority number; List.sort is stable, so tasks with equal priority keep
            // their lookup order. For example, priorities 3, 1, 1 become 1, 1, 3, with the two 1s
            // in their original order.
            list.sort((a, b) -> Integer.compare(a.getPouTask().getPriority(), b.getPouTask().getPriority()));
        }
        FileObject ladderFolder = resource.getResourceFolder().getFileObject(LADDER_FOLDER);
        // A missing folder gives an empty list; the folder is refreshed first so files changed on
        // disk outside the IDE are listed.
        ladderFiles = ladderFolder == null ? new ArrayList<>() : ConfigurationUtil.getFilesByExtension(refreshed(ladderFolder), ".xdd");
        FileObject userfbFolder = resource.getResourceFolder().getFileObject(USERFB_FOLDER);
        userFbFiles = userfbFolder == null ? new ArrayList<>() : ConfigurationUtil.getFilesByExtension(refreshed(userfbFolder), ".xfb");
        // Checked after the tasks are sorted, so W0055 warnings added above stay in the analiser.
        // A missing user function block folder is not an error.
        if (ladderFiles.isEmpty()) {
            getAnaliser().add(CompilationAnaliser.Code.E0056, new String[]{});
            throw new WpsCompilerException(getAnaliser());
        }
        return tasks;
    }

    /**
     * System and free-wheeling tasks run in SYS; cyclic and event tasks and counters of the
     * encoder pulses in T_100US; tasks of the Z pulse in EINT1; counters of digital inputs and
     * other external events in EINT3.
     */
    private static TASKS slotOf(AbstractTaskController task) {
        // valueOf throws IllegalArgumentException for a type string not in TASK_MODE, and build()
        // catches only WpsCompilerException.
        AbstractTaskController.TASK_MODE type = AbstractTaskController.TASK_MODE.valueOf(task.getPouTask().getType());
        switch (type) {
            case SYSTEM:
            case FREEWHEELING:
                return TASKS.SYS;
            case CYCLIC:
            case EVENT:
                return TASKS.T_100US;
            case COUNT:
                // The counter source decides the slot. For example, a COUNT task on PULSE_B goes
                // to T_100US, one on PULSE_Z to EINT1, and any other source to EINT3.
                switch (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption())) {
                    case PULSE_Z:
                        return TASKS.EINT1;
                    case PULSE_A:
                    case PULSE_B:
                    case QUADRATURE_AB:
                    case QUADRATURE_DI9_DI10:
                    case DIR_PULSE_DI9_DI10:
                        return TASKS.T_100US;
                    default:
                        return TASKS.EINT3;
                }
            default:
                // Covers every mode not listed above. The && skips reading getExtEvent unless the
                // mode is EXT_EVENT, so only an external event on PULSE_Z reaches EINT1; every
                // other case goes to EINT3.
                return type == AbstractTaskController.TASK_MODE.EXT_EVENT
                        && AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getExtEvent().getOption()) == AbstractTaskController.COUNT_SRC.PULSE_Z
                        ? TASKS.EINT1 : TASKS.EINT3;
        }
    }

    private static FileObject refreshed(FileObject folder) {
        folder.refresh();
        return folder;
    }

    /**
     * Registers the programs of each task as called from it; E0062 when no task runs any.
     */
    protected final void updatePousCalledByTask(Map<TASKS, List<AbstractTaskController>> tasks, PouInstanceList pouInstanceList) throws WpsCompilerException {
        for (List<AbstractTaskController> list : tasks.values()) {
            for (AbstractTaskController task : list) {
                for (Path path : task.getPouTask().getPaths()) {
                    // Paths are resolved against the resource folder. A path whose folder or file
                    // does not exist is skipped without any message.
                    FileObject folder = resource.getResourceFolder().getFileObject(path.getFolder());
                    FileObject ladderFile = folder == null ? null : folder.getFileObject(path.getFileName(), path.getExtension());
                    if (ladderFile != null) {
                        pouInstanceList.addTask(task, ladderFile);
                    }
                }
            }
        }
        // Raised only when no path of any task resolved to a file, even if tasks themselves exist.
        if (!pouInstanceList.hasCalledFromTask()) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0062, new String[]{"Task"});
        }
        // Runs once, after every task's programs have been added.
        pouInstanceList.updateParents();
    }

    protected void buildSource() {
        HeaderStruct headerStruct = new HeaderStruct();
        // Fixed header id and revision 1 for the source image; a subclass overrides this method to
        // change them.
        headerStruct.setId(1179857744);
        headerStruct.setRevision((short) 1);
        buildSource(new SourceCodeStruct(headerStruct));
    }

    protected void buildVarmap() {
        HeaderStruct headerStruct = new HeaderStruct();
        // Same pattern as buildSource, with the varmap header's own fixed id.
        headerStruct.setId(1297494864);
        headerStruct.setRevision((short) 1);
        buildVarmap(new VarmapStruct(headerStruct));
    }
}
