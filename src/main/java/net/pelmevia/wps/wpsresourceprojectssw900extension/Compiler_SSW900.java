/*
 * Compiler of the SSW900 soft starter: the CFW300 compiler with the device's own linker and task
 * control images.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectssw900extension.compile.WpsLinker_SSW900;
import net.pelmevia.wps.wpsresourceprojectssw900extension.compile.parts.WpsCompilerTasks_SSW900;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;

/**
 * Only the two factory methods differ from Compiler_CFW300; every other compile step is inherited
 * unchanged.
 */
public class Compiler_SSW900 extends Compiler_CFW300 {

    @Override
    protected WpsLinker_CFW300 createLinker(WpsCompilerVariables_CFW300 variablesCompiler, Map<TASKS, List<AbstractTaskController>> tasks,
            WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        // The SSW900 linker is returned under the CFW300 linker type, so inherited code can use it
        // without change; the inherited resource field goes first and every other argument is
        // forwarded as received.
        return new WpsLinker_SSW900(resource, variablesCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    @Override
    protected WpsCompilerTasks_CFW300 createTasksCompiler(Map<TASKS, List<AbstractTaskController>> tasks, WpsCompilerVariables_CFW300 variablesCompiler,
            WpsCompilerCode codeCompiler, PouInstanceList pouInstanceList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        // The same substitution for the tasks compiler: WpsCompilerTasks_SSW900 receives the
        // resource and then the arguments in the order given, remainingVars included.
        return new WpsCompilerTasks_SSW900(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, remainingVars);
    }
}
