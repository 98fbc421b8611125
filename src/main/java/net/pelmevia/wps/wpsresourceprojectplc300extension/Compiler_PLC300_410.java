/*
 * Compiles a PLC300 resource for firmware 4.10 by overriding two steps of the inherited compile
 * flow: building variables and building the ladder program. buildVariables runs the 230 variable
 * compiler, and buildLadder then casts its result back to that type, so the two overrides must
 * change together. buildLadder runs a fixed chain: recipes, ladder code, tasks, firmware
 * restriction checks, log events, then the linker. Each stage adds its messages to this compiler's
 * analyser, and each stage records its area's status (EDIT or COMPILE) in the shared properties
 * keys.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.WpsLinker;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.FirmwareRestrictions;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerCode_PLC300_410;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerHeader;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerRecipe;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300_230;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;
import net.pelmevia.wps.xmlrecipeapi.controller.AbstractRecipeController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;

/**
 * Compiler para os PLCs PLC300 compatíveis com Firmare versão 4.10
 */
public class Compiler_PLC300_410 extends Compiler_PLC300_230 implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        // Hands back a separate compiler object that shares only the resource with this one, so a
        // lookup never reuses this instance.
        Compiler_PLC300_410 compiler = new Compiler_PLC300_410();
        compiler.setResource(resource);
        return compiler;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    protected WpsCompilerVariables_PLC300_230 buildVariables(PouInstanceList pouInstanceList) throws WpsCompilerException {
        // Both areas are set to EDIT before the build. A build that fails or throws therefore
        // leaves them marked as not compiled.
        properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
        properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);
        // Firmware 4.10 reuses the 230 variable compiler. buildLadder casts the variables compiler
        // back to WpsCompilerVariables_PLC300_230, so the type returned here must stay compatible
        // with that cast.
        WpsCompilerVariables_PLC300_230 variablesCompiler = new WpsCompilerVariables_PLC300_230(resource, ladderFiles, userFbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
        variablesCompiler.buildVar();
        // Any error count above zero keeps VOLATILE and RETAIN at EDIT.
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
        // Recipes are compiled first because the code compiler below takes recipeCompiler as an
        // argument. RECIPE is then set to COMPILE without checking recipeCompiler for errors.
        WpsCompilerRecipe recipeCompiler = new WpsCompilerRecipe(resource, recipes);
        recipeCompiler.build();
        properties.setKey(ResourceProperties.KEY.RECIPE, ResourceProperties.STATUS.COMPILE);

        // One FirmwareRestrictions instance is passed to both the code and task compilers. It is
        // analysed only after both have run, so it must be created before them and checked after
        // them.
        FirmwareRestrictions fwRestrictions = new FirmwareRestrictions();

        //Compila Ladder
        Collection<? extends AbstractLogEventController> logEvents
                = Resource.lookupResourceAll(resource.getNodeDelegate(), AbstractLogEventController.class);
        // Log events are looked up before this line because the code compiler needs them. The cast
        // fails with ClassCastException unless buildVariables returned the 230 variable compiler.
        WpsCompilerCode_PLC300_410 codeCompiler = new WpsCompilerCode_PLC300_410(resource, ladderFiles, userFbFiles, equipment, icodeCompiler, (WpsCompilerVariables_PLC300_230) variablesCompiler, recipeCompiler, logEvents, globalLadderItemListProvider, resource.getResourceWorkFolder(), pouInstanceList, fwRestrictions);
        // These four build calls run in this order on the same code compiler. remainingVars is the
        // same map that is later passed to the task and log event compilers.
        codeCompiler.buildObjFile(remainingVars);
        codeCompiler.buildPouCodeStruct();
        codeCompiler.buildPous();
        codeCompiler.buildPouArgs();
        // Code errors are merged here but not checked. The build goes on to tasks even if the
        // ladder code had errors.
        getAnaliser().append(codeCompiler.getAnaliser());

        //Compila Tasks
        WpsCompilerTasks tasksCompiler = new WpsCompilerTasks(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, fwRestrictions, remainingVars);
        tasksCompiler.buildTask();
        // With no task errors, TASK moves to COMPILE unless it is already DOWNLOAD, in which case
        // it is left alone. Any task error sets TASK to EDIT, even when it was DOWNLOAD.
        if (tasksCompiler.getAnaliser().getNumberOfErrors() == 0) {
            //Marca a task como compilada caso não já esteja ignorada ( Direto para Download )
            if (!properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, new ResourceProperties.KEY[]{ResourceProperties.KEY.TASK})) {
                properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.COMPILE);
            }
        } else {
            properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.EDIT);
        }
        getAnaliser().append(tasksCompiler.getAnaliser());

        // Runs after the code and task compilers, so every restriction they recorded on the shared
        // instance is checked against the POU instances.
        fwRestrictions.analise(pouInstanceList);
        getAnaliser().append(fwRestrictions.getAnalyzer());

        //Compila Log Events
        properties.setKey(ResourceProperties.KEY.LOGEVENT, ResourceProperties.STATUS.EDIT);
        // LOGEVENT was set to EDIT just before this, so it becomes COMPILE only when
        // buildLogEvents reports zero errors.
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
        // The linker takes its input from the variables, tasks and log event compilers and from
        // the header's area map. It runs whatever their error counts are.
        linker.link();
        // INFO and LADDER depend only on the variable compiler's error count, not on the code,
        // task or link results. LADDER is kept at DOWNLOAD when already there; otherwise it
        // follows INFO.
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
}
