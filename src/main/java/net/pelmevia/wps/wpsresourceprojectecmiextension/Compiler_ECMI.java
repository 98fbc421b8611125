/*
 * Compiler of the ECMI device: the CFW300 compiler with the device's own linker.
 */
package net.pelmevia.wps.wpsresourceprojectecmiextension;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectecmiextension.compile.WpsLinker_ECMI;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

/**
 * Only the linker factory is overridden, so every other compile step runs as inherited from
 * Compiler_CFW300.
 */
public class Compiler_ECMI extends Compiler_CFW300 {

    /**
     * Hook that picks the linker for the parts Compiler_CFW300 has built: returning WpsLinker_ECMI
     * makes the ECMI device link those parts its own way.
     */
    @Override
    protected WpsLinker_CFW300 createLinker(WpsCompilerVariables_CFW300 variablesCompiler, Map<TASKS, List<AbstractTaskController>> tasks,
            WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        // The parts are handed on as received, together with the resource field inherited from
        // Compiler_CFW300.
        return new WpsLinker_ECMI(resource, variablesCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }
}
