/*
 * Compiles a PLC300 resource for this variant. It looks up the ladder providers, collects the
 * ladder and user function block files, then runs a fixed chain of steps: header, intermediate
 * code, variables, ladder code, communication, CANopen, setup, screen, source, varmap and file
 * system. One variables compiler, one PouInstanceList and one used-variables map are created early
 * and passed to later steps, so the order of the calls matters. Each step records status keys in
 * properties, and the results of the sub-analisers are merged into the compiler's own analiser,
 * which decides at the end whether the output is cleaned.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.WpsLinker;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.FirmwareRestrictions;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerCode_PLC300_210;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerHeader;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerRecipe;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300_210;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;
import net.pelmevia.wps.xmlrecipeapi.controller.AbstractRecipeController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;

/**
 * Variant that plugs the _210 variables and code compilers into the inherited Compiler_PLC300
 * pipeline and also serves as its own ResourceLookup.
 */
public class Compiler_PLC300_210 extends Compiler_PLC300 implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        // Returns a new instance bound to the same resource, so each caller gets its own compiler
        // fields instead of sharing this object's state.
        Compiler_PLC300_210 compiler = new Compiler_PLC300_210();
        compiler.setResource(resource);
        return compiler;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void build() {
        // Both providers come from the resource's lookup and are cast to the requested type;
        // buildLadder later passes globalLadderItemListProvider to the code compiler.
        globalLaddeISProvider = resource.getLookup().lookup(LadderIecStructProvider.class);
        globalLadderItemListProvider = resource.getLookup().lookup(LadderItemListProvider.class);
        
        // The file lists are gathered outside the try, so an exception raised here is not handled
        // by the WpsCompilerException catch below. They are wrapped unmodifiable because the same
        // lists are handed to several sub-compilers.
        this.ladderFiles = Collections.unmodifiableList(ConfigurationUtil.getFilesByExtension(resource.getResourceFolder().getFileObject("ladderdiagram"), ".xdd"));
        this.userFbFiles = Collections.unmodifiableList(ConfigurationUtil.getFilesByExtension(resource.getResourceFolder().getFileObject("userfunctionblock"), ".xfb"));
        
        try {
            Log.putTitle(NbBundle.getMessage(CompilationAnaliser.class, "DIC_MSG_COMPILELADDER"));
            
            // calls save all
            saveAll();
            
            // Tasks are grouped by TASKS key; the same map is used by updatePousCalledByTask, the
            // task compiler and the linker.
            Map<TASKS, List<AbstractTaskController>> tasks = prepareTasks();
            
            final WpsCompilerHeader headerCompiler = new WpsCompilerHeader(resource);
            headerCompiler.update();
            
            buildIntermediateCode();
            
            // This single list is shared by the variables, code, task, firmware-restriction,
            // communication and linker steps, which all read or add POU instances in it.
            PouInstanceList pouInstanceList = new PouInstanceList();
            WpsCompilerVariables_PLC300_210 variablesCompiler = buildVariables(pouInstanceList);
            
            // Update POUs called by task
            updatePousCalledByTask(tasks, pouInstanceList);
            
            // This map is taken once and then passed to the ladder, log event and screen steps;
            // analyzeUsedVars reports on the same map at the end, so all of these steps must
            // receive this one instance.
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars = variablesCompiler.getUsedVars();
            
            variablesCompiler.generateVx();
            
            buildLadder(headerCompiler, variablesCompiler, tasks, pouInstanceList, remainingVars);
            
            buildCommunication(variablesCompiler, pouInstanceList);
            
            // CANopen
            buildCANopen();
            
            buildSetup();
            
            buildScreen(headerCompiler, variablesCompiler, remainingVars);
            
            buildSource();
            
            buildVarmap();
            
            // These four keys are set to COMPILE whenever every step above returns without
            // throwing; no error count is checked for them.
            properties.setKey(ResourceProperties.KEY.CAMPROFILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.USER_PARAMETER, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.AXES, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.CLOUD_SERVICES, ResourceProperties.STATUS.COMPILE);
            
            variablesCompiler.analyzeUsedVars(remainingVars);
            
            // The variables analiser is merged only on the success path; when an exception is
            // thrown, the exception's analiser is merged instead.
            getAnaliser().append(variablesCompiler.getAnaliser());
            
            buildFileSystem(headerCompiler);
            
        } catch (WpsCompilerException ex) {
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            // The identity check keeps the compiler's own analiser from being appended to itself,
            // which would double its error and warning counts.
            if (ex != null && ex.analiser != getAnaliser()) {
                getAnaliser().append(ex.analiser);
            }
        }

        Log.putResult(getAnaliser().getNumberOfErrors(), getAnaliser().getNumberOfWarnings());

        // Output is removed only when errors remain and DEBUG is off. With DEBUG on, a failed
        // build leaves its partial output in place for inspection.
        if (getAnaliser().getNumberOfErrors() > 0 && !WpsCompilerIntermediateCode.DEBUG) {
            clean();
        }
    }
    
    /**
     * VOLATILE and RETAIN start at EDIT and move to COMPILE only when buildVar reports zero
     * errors. If buildVar throws, both stay at EDIT. The covariant return type gives build() the
     * _210 compiler type directly.
     */
    @Override
    protected WpsCompilerVariables_PLC300_210 buildVariables(PouInstanceList pouInstanceList) throws WpsCompilerException {
        // Set volatile variables and retain variables memory to EDIT by default
        properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
        properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);

        // Build all variables files
        WpsCompilerVariables_PLC300_210 variablesCompiler = new WpsCompilerVariables_PLC300_210(resource, ladderFiles, userFbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
        variablesCompiler.buildVar();

        // set volatile and retain to COMPILE
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.COMPILE);
        }

        return variablesCompiler;
    }
    
    /**
     * Steps run in this order: recipes, POU code, tasks, firmware check, log events, linker, then
     * ladder status. Each step consumes objects built by the earlier ones.
     */
    @Override
    protected void buildLadder(final WpsCompilerHeader headerCompiler, final WpsCompilerVariables_PLC300 variablesCompiler, final Map<TASKS, List<AbstractTaskController>> tasks, final PouInstanceList pouInstanceList, final Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {
        // Compile recipes
        Collection<? extends AbstractRecipeController> recipes = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractRecipeController.class);
        // Recipes are compiled first because the code compiler is built with recipeCompiler.
        WpsCompilerRecipe recipeCompiler = new WpsCompilerRecipe(resource, recipes);
        recipeCompiler.build();
        properties.setKey(ResourceProperties.KEY.RECIPE, ResourceProperties.STATUS.COMPILE);

        // Collects the commands restricted by the firmware
        FirmwareRestrictions fwRestrictions = new FirmwareRestrictions();

        //<editor-fold defaultstate="collapsed" desc="Log Event Compile">
        Collection<? extends AbstractLogEventController> logEvents = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractLogEventController.class);
        //</editor-fold>
        WpsCompilerCode_PLC300_210 codeCompiler = new WpsCompilerCode_PLC300_210(resource, ladderFiles, userFbFiles, equipment, icodeCompiler, (WpsCompilerVariables_PLC300_210) variablesCompiler, recipeCompiler, logEvents, globalLadderItemListProvider, resource.getResourceWorkFolder(), pouInstanceList, fwRestrictions);
        codeCompiler.buildObjFile(remainingVars);
        codeCompiler.buildPouCodeStruct();
        codeCompiler.buildPous();
        codeCompiler.buildPouArgs();

        getAnaliser().append(codeCompiler.getAnaliser());

        // Compile tasks
        WpsCompilerTasks tasksCompiler = new WpsCompilerTasks(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, fwRestrictions, remainingVars);
        tasksCompiler.buildTask();

        // update task status
        if (tasksCompiler.getAnaliser().getNumberOfErrors() == 0) {
            // With zero task errors, TASK becomes COMPILE unless verifyKeys reports it as
            // DOWNLOAD, in which case it is left unchanged. Any task error sets it to EDIT. For
            // example, with TASK at DOWNLOAD and 0 errors, the key is not touched.
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, ResourceProperties.KEY.TASK)) {
                properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.EDIT);
        }
        getAnaliser().append(tasksCompiler.getAnaliser());

        // Check if the used commands are contemplated in the firmware
        fwRestrictions.analise(pouInstanceList);
        getAnaliser().append(fwRestrictions.getAnalyzer());

        //<editor-fold defaultstate="collapsed" desc="Log Event Compile">
        // Set log event to EDIT status by default
        properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.EDIT);

        // LOGEVENT was set to EDIT just above and is promoted only when this compiler reports zero
        // errors.
        WpsCompilerLogEvents logEventsCompiler = new WpsCompilerLogEvents(resource, logEvents, variablesCompiler, codeCompiler);
        logEventsCompiler.buildLogEvents(remainingVars);
        if (logEventsCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.COMPILE);
        }
        getAnaliser().append(logEventsCompiler.getAnaliser());
        //</editor-fold>

        // Compiler linker
        WpsLinker linker = new WpsLinker(resource, variablesCompiler, tasks, logEvents, tasksCompiler, logEventsCompiler, pouInstanceList, headerCompiler.areasMap());
        linker.link();

        // Check if there were no errors in variables compile process
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.COMPILE);
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, ResourceProperties.KEY.LADDER)) {
                properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            properties.setKey(ResourceProperties.KEY.INFO, ResourceProperties.STATUS.EDIT);
        }
    }
}
