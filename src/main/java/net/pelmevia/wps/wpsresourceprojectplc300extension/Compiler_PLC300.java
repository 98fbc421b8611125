/*
 * Compiles a PLC300 resource by running a fixed chain of stage compilers from build. The stages
 * are tasks, header, intermediate code, variables, ladder with recipes, log events and linking,
 * communication map, CANopen, setup, alarms and screens, source and varmap images, and header
 * areas. Every stage works on the same resource, records its status in the inherited properties
 * table, and reports into the one shared analiser. Tasks are grouped into four execution slots and
 * sorted by priority before they fill the shared POU instance list. The used-variable map from the
 * variables stage goes to the ladder, alarm and screen stages and is analysed last. A
 * WpsCompilerException skips the remaining stages, and any error at the end triggers clean unless
 * debugging is on.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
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
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.CommunicationVarMapManager_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.WpsLinker;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.FirmwareRestrictions;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerAlarm;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerCode_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerHeader;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerRecipe;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerScreens;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerSetup;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;
import net.pelmevia.wps.xmlrecipeapi.controller.AbstractRecipeController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Acts both as the compiler and as its own ResourceLookup; the lookup side is produced through
 * createResourceLookup.
 */
public class Compiler_PLC300 extends AbstractCompiler implements ResourceLookup {

    /**
     * Name of a folder under the resource folder; when it is absent, buildScreen skips screen
     * compilation and leaves the SCREEN status untouched.
     */
    public static final String SCREEN_EDITOR_FOLDER = "screeneditor";
    /**
     * File name looked up in the resource properties folder; when it is absent, no alarm
     * compilation runs.
     */
    public static final String ALARM_FILE = "Alarm Config.xat";

    /**
     * Execution slots that prepareTasks fills. EnumMap iterates in declaration order, so later
     * stages visit SYS, T_100US, EINT1, EINT3 in that order.
     */
    public static enum TASKS {
        SYS, T_100US, EINT1, EINT3
    }

    @Override
    public ResourceLookup createResourceLookup() {
        // Returns a new compiler that shares only the resource; none of this instance's build
        // state (file lists, properties changes, analiser entries) carries over.
        Compiler_PLC300 compiler = new Compiler_PLC300();
        compiler.setResource(resource);
        return compiler;
    }
    
    @Override
    public void setResource(Resource resource){
        this.resource = resource;
    }    
    
    @Override
    public void build() {
        try {
            Log.putTitle(NbBundle.getMessage(CompilationAnaliser.class, "DIC_MSG_COMPILELADDER"));

            saveAll();

            // Must run first: besides grouping tasks it fills ladderFiles and userFbFiles, which
            // buildVariables and buildLadder read. It throws when no ladder file exists.
            Map<TASKS, List<AbstractTaskController>> tasks = prepareTasks();

            WpsCompilerHeader headerCompiler = new WpsCompilerHeader(resource);
            headerCompiler.update();

            buildIntermediateCode();

            // One instance list is shared by the variables, POU-call, code, task, linker and
            // communication stages, so it must be created before any of them.
            PouInstanceList pouInstanceList = new PouInstanceList();
            WpsCompilerVariables_PLC300 variablesCompiler = buildVariables(pouInstanceList);

            // Needs the variables compiler to exist already, and must finish before buildLadder,
            // whose code and task compilers read the parent links set here.
            updatePousCalledByTask(tasks, pouInstanceList);
            // The same map object is passed to the ladder, alarm and screen compilers, and
            // analyzeUsedVars receives it only after all of them have run.
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars = variablesCompiler.getUsedVars();
            buildLadder(headerCompiler, variablesCompiler, tasks, pouInstanceList, remainingVars);

            buildCommunication(variablesCompiler, pouInstanceList);

            buildCANopen();

            buildSetup();

            buildScreen(headerCompiler, variablesCompiler, remainingVars);

            buildSource();
            buildVarmap();

            // Reaching this point marks these four keys compiled unconditionally; no stage in this
            // method checks them first.
            properties.setKey(ResourceProperties.KEY.CAMPROFILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.USER_PARAMETER, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.AXES, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.CLOUD_SERVICES, ResourceProperties.STATUS.COMPILE);

            // Runs after every consumer of remainingVars, and its findings are merged only
            // afterwards, so they appear in the final counts.
            variablesCompiler.analyzeUsedVars(remainingVars);
            getAnaliser().append(variablesCompiler.getAnaliser());

            // Header area verification runs last, after every other stage.
            buildFileSystem(headerCompiler);

        } catch (WpsCompilerException ex) {
            // Any stage that throws leaves LADDER in EDIT, and statuses set by earlier stages stay
            // as they were.
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            // Skipped when the exception wraps this compiler's own analiser, as prepareTasks and
            // updatePousCalledByTask-style failures can, so its entries are not merged into
            // themselves.
            if ((ex != null) && (ex.analiser != getAnaliser())) {
                getAnaliser().append(ex.analiser);
            }
        }

        // Logged on both the normal path and the exception path, from the accumulated analiser
        // counts.
        Log.putResult(getAnaliser().getNumberOfErrors(), getAnaliser().getNumberOfWarnings());
        // Outputs are cleaned on any error unless the intermediate-code DEBUG flag is set.
        if ((getAnaliser().getNumberOfErrors() > 0) && !WpsCompilerIntermediateCode.DEBUG) {
            clean();
        }
    }

    @Override
    protected void buildCloudService() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected final Map<TASKS, List<AbstractTaskController>> prepareTasks() throws WpsCompilerException {
        // Tasks whose POU task has no paths get warning W0055 and are not scheduled in any slot.
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_PREPARINGTASK"));
        Collection<? extends AbstractTaskController> resourceTasks = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractTaskController.class);

        // Every slot starts with an empty list, so later get calls never return null and empty
        // slots are still iterated.
        Map<TASKS, List<AbstractTaskController>> tasks = new EnumMap<>(TASKS.class);

        for (TASKS t : TASKS.values()) {
            tasks.put(t, new ArrayList<>());
        }

        for (AbstractTaskController task : resourceTasks) {
            // Enum valueOf throws IllegalArgumentException if the stored type string matches no
            // TASK_MODE constant.
            AbstractTaskController.TASK_MODE type = AbstractTaskController.TASK_MODE.valueOf(task.getPouTask().getType());
            if (!task.getPouTask().getPaths().isEmpty()) {
                // Tasks in SYSTEM or FREEWHEELING mode go to SYS. The COUNT branches below call
                // valueOf on the count option, so that option must name a COUNT_SRC constant.
                if ((type == AbstractTaskController.TASK_MODE.SYSTEM) || (type == AbstractTaskController.TASK_MODE.FREEWHEELING)) {
                    tasks.get(TASKS.SYS).add(task);
                } else if ((type == AbstractTaskController.TASK_MODE.CYCLIC) || (type == AbstractTaskController.TASK_MODE.EVENT)
                            || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.PULSE_A))
                            || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.PULSE_B))
                            || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.QUADRATURE_AB))
                            || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.QUADRATURE_DI9_DI10))
                            || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.DIR_PULSE_DI9_DI10))
                        ) {
                    // Reached for CYCLIC, EVENT, or COUNT with PULSE_A, PULSE_B, QUADRATURE_AB,
                    // QUADRATURE_DI9_DI10 or DIR_PULSE_DI9_DI10.
                    tasks.get(TASKS.T_100US).add(task);
                } else if (((type == AbstractTaskController.TASK_MODE.EXT_EVENT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getExtEvent().getOption()) == AbstractTaskController.COUNT_SRC.PULSE_Z))
                        || ((type == AbstractTaskController.TASK_MODE.COUNT) && (AbstractTaskController.COUNT_SRC.valueOf(task.getPouTask().getCount().getOption()) == AbstractTaskController.COUNT_SRC.PULSE_Z))
                        ) {

                    // Reached for EXT_EVENT or COUNT whose option is PULSE_Z.
                    tasks.get(TASKS.EINT1).add(task);
                } else {
                    // Every other combination lands here, for example EXT_EVENT with any option
                    // except PULSE_Z.
                    tasks.get(TASKS.EINT3).add(task);
                }
            } else {
                OutputLinkProvider link = task.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                getAnaliser().add(link, CompilationAnaliser.Code.W0055, new String[]{task.getTaskFileName()});
            }
        }
        // Sorts each slot in place by ascending priority with an insertion sort. It shifts only on
        // strictly greater priority, so equal priorities keep lookup order: priorities 3a,1,3b,2
        // become 1,2,3a,3b.
        for (TASKS t : tasks.keySet()) {
            List<AbstractTaskController> list = tasks.get(t);
            int n = list.size();
            for (int i = 1; i < n; ++i) {
                AbstractTaskController temp = list.get(i);
                int j;
                for (j = i; (j > 0) && (list.get(j - 1).getPouTask().getPriority() > temp.getPouTask().getPriority()); --j) {
                    list.set(j, list.get(j - 1));
                }
                list.set(j, temp);
            }
        }

        // Refreshes the folder before listing so that files added on disk since the last scan are
        // included.
        FileObject ladder_folder = resource.getResourceFolder().getFileObject("ladderdiagram");
        ladder_folder.refresh();
        ladderFiles = ConfigurationUtil.getFilesByExtension(ladder_folder, ".xdd");

        FileObject userfb_folder = resource.getResourceFolder().getFileObject("userfunctionblock");
        userfb_folder.refresh();
        userFbFiles = ConfigurationUtil.getFilesByExtension(userfb_folder, ".xfb");

        // A resource without any ladder file is fatal; the error goes into this compiler's own
        // analiser, which the exception then carries.
        if (ladderFiles.isEmpty()) {
            getAnaliser().add(CompilationAnaliser.Code.E0056, new String[]{});
            throw new WpsCompilerException(getAnaliser());
        }

        return tasks;
    }

    protected WpsCompilerVariables_PLC300 buildVariables(PouInstanceList pouInstanceList) throws WpsCompilerException {

        // VOLATILE and RETAIN drop to EDIT first, so they stay there if buildVar reports errors or
        // throws.
        properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
        properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);
        WpsCompilerVariables_PLC300 variablesCompiler = new WpsCompilerVariables_PLC300(resource, ladderFiles,
                userFbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
        variablesCompiler.buildVar();
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.COMPILE);
        }
        return variablesCompiler;
    }

    protected final void updatePousCalledByTask(Map<TASKS, List<AbstractTaskController>> tasks, PouInstanceList pouInstanceList) throws WpsCompilerException {
        LadderIecStructProvider structProv = resource.getLookup().lookup(LadderIecStructProvider.class);
        if (structProv == null) {
            // Fails with E0057 when the resource lookup holds no LadderIecStructProvider.
            throw new WpsCompilerException(CompilationAnaliser.Code.E0057, new String[]{"Task"});
        }
        for (TASKS t : tasks.keySet()) {
            for (AbstractTaskController task : tasks.get(t)) {
                FileObject[] taskLadderFiles = WpsCompilerTasks.getTaskLadderFiles(resource, task);
                for (FileObject ladderFile : taskLadderFiles) {
                    // Each ladder file attached to a task is registered as called from that task,
                    // visiting slots in enum order and tasks in sorted order.
                    pouInstanceList.addTask(task, ladderFile);
                }
            }
        }

        if (!pouInstanceList.hasCalledFromTask()) {
            // E0062 is raised when no POU ended up called from any task.
            throw new WpsCompilerException(CompilationAnaliser.Code.E0062, new String[]{"Task"});
        }

        // Called only after every task's files have been added, so parent links reflect the
        // complete call set.
        pouInstanceList.updateParents();
    }

    protected void buildLadder(WpsCompilerHeader headerCompiler, WpsCompilerVariables_PLC300 variablesCompiler, Map<TASKS, List<AbstractTaskController>> tasks,
            PouInstanceList pouInstanceList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {

        Collection<? extends AbstractRecipeController> recipes = Resource.lookupResourceAll(resource.getNodeDelegate(),
                AbstractRecipeController.class);

        // Recipes are compiled before the code compiler is created, because that compiler receives
        // recipeCompiler.
        WpsCompilerRecipe recipeCompiler = new WpsCompilerRecipe(resource, recipes);
        recipeCompiler.build();
        properties.setKey(ResourceProperties.KEY.RECIPE, ResourceProperties.STATUS.COMPILE);

        // One FirmwareRestrictions instance is shared by the code and task compilers and is
        // analysed against the POU instances after both have run.
        FirmwareRestrictions fwRestrictions = new FirmwareRestrictions();

        Collection<? extends AbstractLogEventController> logEvents = Resource.lookupResourceAll(resource.getNodeDelegate(),
                AbstractLogEventController.class);

        WpsCompilerCode_PLC300 codeCompiler = new WpsCompilerCode_PLC300(resource, ladderFiles, userFbFiles,
                equipment, icodeCompiler,
                variablesCompiler, recipeCompiler, logEvents, globalLadderItemListProvider,
                resource.getResourceWorkFolder(), pouInstanceList, fwRestrictions);

        codeCompiler.buildObjFile(remainingVars);

        codeCompiler.buildPouCodeStruct();

        codeCompiler.buildPous();

        codeCompiler.buildPouArgs();

        // The code compiler's findings are merged only after all four build steps above have run.
        getAnaliser().append(codeCompiler.getAnaliser());

        WpsCompilerTasks tasksCompiler = new WpsCompilerTasks(resource, tasks, variablesCompiler, codeCompiler,
                pouInstanceList, fwRestrictions, remainingVars);

        tasksCompiler.buildTask();

        if (tasksCompiler.getAnaliser().getNumberOfErrors() == 0) {
            // Promotes TASK to COMPILE only when verifyKeys does not report TASK at DOWNLOAD;
            // errors force it back to EDIT.
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{ResourceProperties.KEY.TASK})) {
                properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.EDIT);

        }
        getAnaliser().append(tasksCompiler.getAnaliser());

        fwRestrictions.analise(pouInstanceList);
        getAnaliser().append(fwRestrictions.getAnalyzer());

        // LOGEVENT drops to EDIT first and is promoted only if the log-event compiler reports no
        // errors.
        properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.EDIT);
        WpsCompilerLogEvents logEventsCompiler = new WpsCompilerLogEvents(resource, logEvents, variablesCompiler, codeCompiler);
        logEventsCompiler.buildLogEvents(remainingVars);
        if (logEventsCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.COMPILE);
        }

        getAnaliser().append(logEventsCompiler.getAnaliser());

        // The linker combines variables, tasks, log events and the header's memory areas; it needs
        // both the task and log-event compilers built above.
        WpsLinker linker = new WpsLinker(resource, variablesCompiler, tasks, logEvents, tasksCompiler, logEventsCompiler, pouInstanceList, headerCompiler.areasMap());
        linker.link();
        // LADDER and INFO follow the variables compiler's error count, read after linking so that
        // errors reported during linking are also counted.
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.COMPILE);
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{ResourceProperties.KEY.LADDER})) {
                properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.EDIT);
        }
    }

    protected void buildCommunication(WpsCompilerVariables_PLC300 variablesCompiler, PouInstanceList pouInstanceList) {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_COMMUNICATION"));
        // This stage writes straight into the shared analiser, so nothing is merged afterwards.
        CommunicationVarMapManager_PLC300 communicationVarMap = new CommunicationVarMapManager_PLC300(resource, variablesCompiler, getAnaliser());

        Map<VARIABLE, CodeStruct.CODEVAR> globalVarMap = variablesCompiler.getGlobalVarMap();
        communicationVarMap.addGlobal(globalVarMap);

        Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localVarMap = variablesCompiler.getLocalVarMap();
        // Local variables are added only for the files in the instance list's called set.
        communicationVarMap.addFile(localVarMap, pouInstanceList.listOfCalled());

        communicationVarMap.save();
    }

    protected final void buildSetup() {
        properties.setKey(ResourceProperties.KEY.SETUP, ResourceProperties.STATUS.EDIT);
        WpsCompilerSetup setupCompiler = new WpsCompilerSetup(resource);
        // Setup results are added as raw error and warning counts through increment, not merged
        // analiser entries.
        setupCompiler.compile();
        if (setupCompiler.getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.SETUP, ResourceProperties.STATUS.COMPILE);
        }
        getAnaliser().increment(setupCompiler.getNumberOfErrors(), setupCompiler.getNumberOfWarnings());
    }

    protected final void buildScreen(WpsCompilerHeader headerCompiler, WpsCompilerVariables_PLC300 variablesCompiler,
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        Map<VARIABLE, CodeStruct.CODEVAR> globalVarMap = variablesCompiler.getGlobalVarMap();

        // If DataObject.find fails, the stack trace is printed, ALARM status is left unchanged and
        // the build continues.
        FileObject alarmFile = resource.getResourcePropertiesFolder().getFileObject(ALARM_FILE);
        if (alarmFile != null) {
            try {
                DataObject alarmData = DataObject.find(alarmFile);
                properties.setKey(ResourceProperties.KEY.ALARM, ResourceProperties.STATUS.EDIT);
                WpsCompilerAlarm alarmCompiler = new WpsCompilerAlarm(alarmData);
                alarmCompiler.compile(globalVarMap, remainingVars);
                if (alarmCompiler.getNumberOfErrors() == 0) {
                    properties.setKey(ResourceProperties.KEY.ALARM, ResourceProperties.STATUS.COMPILE);
                }
                // Only the alarm compiler's error count is added; its warning count is passed as
                // zero.
                getAnaliser().increment(alarmCompiler.getNumberOfErrors(), 0);
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        FileObject screenEditorFolder = resource.getResourceFolder().getFileObject(SCREEN_EDITOR_FOLDER);
        if (screenEditorFolder != null) {
            properties.setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.EDIT);
            DataFolder folder = DataFolder.findFolder(screenEditorFolder);
            WpsCompilerScreens screensCompiler = new WpsCompilerScreens(folder);
            // Screens are compiled against the key of the SCREEN entry in the header's memory area
            // map.
            screensCompiler.compile(globalVarMap, headerCompiler.areasMap().get(AbstractControllerMemoryArea.AREAS.SCREEN).getKey(), remainingVars);
            getAnaliser().increment(screensCompiler.getNumberOfErrors(), screensCompiler.getNumberOfWarnings());
            if (screensCompiler.getNumberOfErrors() == 0) {
                properties.setKey(ResourceProperties.KEY.SCREEN, ResourceProperties.STATUS.COMPILE);
            }
        }
    }

    protected void buildSource() {
        HeaderStruct headerStruct = new HeaderStruct();
        // Wraps a header with this fixed id and revision 1 in a SourceCodeStruct and delegates to
        // the inherited buildSource overload.
        headerStruct.setId(1179857744);
        headerStruct.setRevision((short) 1);
        SourceCodeStruct struct = new SourceCodeStruct(headerStruct);
        buildSource(struct);
    }

    protected void buildVarmap() {
        HeaderStruct headerStruct = new HeaderStruct();
        // Same pattern as buildSource, but with its own fixed id, producing a VarmapStruct for the
        // inherited buildVarmap overload.
        headerStruct.setId(1297494864);
        headerStruct.setRevision((short) 1);
        VarmapStruct struct = new VarmapStruct(headerStruct);
        buildVarmap(struct);
    }

    protected final void buildFileSystem(WpsCompilerHeader headerCompiler) {
        // HEADER drops to EDIT and returns to COMPILE only if verifyAreas reports no errors; both
        // counts are then added to the shared analiser.
        properties.setKey(ResourceProperties.KEY.HEADER, ResourceProperties.STATUS.EDIT);
        headerCompiler.verifyAreas();
        if (headerCompiler.getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.HEADER, ResourceProperties.STATUS.COMPILE);
        }
        getAnaliser().increment(headerCompiler.getNumberOfErrors(), headerCompiler.getNumberOfWarnings());
    }
}
