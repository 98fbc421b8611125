/*
 * Compiles a PLC300 resource for firmware 4.20. It follows the same flow as 4.10, but builds
 * variables with WpsCompilerVariables_PLC300_420 and ladder code with WpsCompilerCode_PLC300_420,
 * and it also overrides buildCommunication. buildVariables must return the 420 variable type,
 * because both buildLadder and buildCommunication cast the variables compiler to it. buildLadder
 * chains recipes, code, tasks, firmware restrictions, log events and the linker, merging each
 * stage's analyser into this one. Each stage sets its ResourceProperties key to EDIT or COMPILE
 * according to its error count.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.CommunicationVarMapManager_PLC300_420;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.WpsLinker;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.FirmwareRestrictions;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerCode_PLC300_420;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerHeader;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerRecipe;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300_420;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;
import net.pelmevia.wps.xmlrecipeapi.controller.AbstractRecipeController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;

/**
 * Compiler para os PLCs PLC300 compatíveis com Firmare versão 4.20
 */
public class Compiler_PLC300_420 extends Compiler_PLC300_230 implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        // Returns a new compiler bound to the same resource instead of this instance.
        Compiler_PLC300_420 compiler = new Compiler_PLC300_420();
        compiler.setResource(resource);
        return compiler;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    protected WpsCompilerVariables_PLC300_420 buildVariables(PouInstanceList pouInstanceList) throws WpsCompilerException {
        // VOLATILE and RETAIN start at EDIT, so they only reach COMPILE after an error-free
        // variable build.
        properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
        properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);

        // Builds the 420 variable compiler, the type that buildLadder and buildCommunication both
        // cast to.
        WpsCompilerVariables_PLC300_420 variablesCompiler = new WpsCompilerVariables_PLC300_420(resource, ladderFiles, userFbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
        variablesCompiler.buildVar();

        // Even a single variable error keeps both areas at EDIT.
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.COMPILE);
        }

        return variablesCompiler;
    }

    @Override
    @SuppressWarnings("checkstyle:MultipleStringLiterals")
    protected void buildLadder(WpsCompilerHeader headerCompiler, WpsCompilerVariables_PLC300 variablesCompiler, Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks, PouInstanceList pouInstanceList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {

        //Compila Receita
        Collection<? extends AbstractRecipeController> recipes = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractRecipeController.class);
        // The recipe compiler is built before the code compiler because it is one of that
        // compiler's constructor arguments. RECIPE is set to COMPILE with no error check.
        WpsCompilerRecipe recipeCompiler = new WpsCompilerRecipe(resource, recipes);
        recipeCompiler.build();
        properties.setKey(ResourceProperties.KEY.RECIPE, ResourceProperties.STATUS.COMPILE);

        // This single restrictions object is filled by the code and task compilers and analysed
        // only once both have finished.
        FirmwareRestrictions fwRestrictions = new FirmwareRestrictions();

        //Compila Ladder
        Collection<? extends AbstractLogEventController> logEvents
                = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractLogEventController.class);

        // The cast fails with ClassCastException if buildVariables did not produce the 420
        // variable compiler. Log events were looked up first because the constructor takes them.
        WpsCompilerCode_PLC300_420 codeCompiler = new WpsCompilerCode_PLC300_420(resource, ladderFiles, userFbFiles, equipment, icodeCompiler, (WpsCompilerVariables_PLC300_420) variablesCompiler, recipeCompiler, logEvents, globalLadderItemListProvider, resource.getResourceWorkFolder(), pouInstanceList, fwRestrictions);

        // These four steps run in a fixed order on one code compiler. remainingVars is the same
        // map that the task and log event stages receive later.
        codeCompiler.buildObjFile(remainingVars);
        codeCompiler.buildPouCodeStruct();
        codeCompiler.buildPous();
        codeCompiler.buildPouArgs();
        // Code errors are only recorded here. Tasks are compiled even when the ladder code failed.
        getAnaliser().append(codeCompiler.getAnaliser());

        //Compila Tasks
        WpsCompilerTasks tasksCompiler = new WpsCompilerTasks(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, fwRestrictions, remainingVars);
        tasksCompiler.buildTask();
        // With no errors, TASK becomes COMPILE unless it is already DOWNLOAD. Any error forces
        // TASK to EDIT, even from DOWNLOAD.
        if (tasksCompiler.getAnaliser().getNumberOfErrors() == 0) {
            //Marca a task como compilada caso não já esteja ignorada ( Direto para Download )
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{ResourceProperties.KEY.TASK})) {
                properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.EDIT);
        }
        getAnaliser().append(tasksCompiler.getAnaliser());

        // Must run after the code and task stages so that it sees everything they added to
        // fwRestrictions.
        fwRestrictions.analise(pouInstanceList);
        getAnaliser().append(fwRestrictions.getAnalyzer());

        //Compila Log Events
        properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.EDIT);
        // LOGEVENT was set to EDIT just before this and is raised to COMPILE only on zero log
        // event errors.
        WpsCompilerLogEvents logEventsCompiler
                = new WpsCompilerLogEvents(resource, logEvents,
                        variablesCompiler, codeCompiler);
        logEventsCompiler.buildLogEvents(remainingVars);
        if (logEventsCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.COMPILE);
        }
        getAnaliser().append(logEventsCompiler.getAnaliser());

        //Linka os arquivos binários para saída
        WpsLinker linker = new WpsLinker(resource, variablesCompiler, tasks,
                logEvents, tasksCompiler, logEventsCompiler, pouInstanceList,
                headerCompiler.areasMap());
        // Links the outputs of the variables, tasks and log event compilers and the header's area
        // map. It runs whatever their error counts are.
        linker.link();
        // INFO and LADDER follow only the variable compiler's errors. A LADDER value of DOWNLOAD
        // is kept on success but overwritten with EDIT on failure.
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.COMPILE);
            //Marca o ladder como compilado caso não já esteja ignorado ( Direto para Download )
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{ResourceProperties.KEY.LADDER})) {
                properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.EDIT);
        }
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected void buildCommunication(WpsCompilerVariables_PLC300 variablesCompiler, PouInstanceList pouInstanceList) {
        // Builds the communication variable map from the compiled variables. The global map is
        // added first, then the per-file local maps, and save is called only after both.
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_COMMUNICATION"));

        // The manager receives this compiler's analyser, so its messages go straight into the
        // compile result. The cast requires the 420 variable compiler from buildVariables.
        CommunicationVarMapManager_PLC300_420 communicationVarMap = new CommunicationVarMapManager_PLC300_420(resource, (WpsCompilerVariables_PLC300_420) variablesCompiler, getAnaliser());
        Map<VARIABLE, CodeStruct.CODEVAR> globalVarMap = variablesCompiler.getGlobalVarMap();
        communicationVarMap.addGlobal(globalVarMap);
        Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localVarMap = variablesCompiler.getLocalVarMap();
        // The local maps are keyed by file and passed together with the list of called POU
        // instances from pouInstanceList.
        communicationVarMap.addFile(localVarMap, pouInstanceList.listOfCalled());
        communicationVarMap.save();
    }

}
