/*
 * Links compiled ECMI parts into a resource image using the CFW300 linker's components. The
 * constructor only passes its inputs up to the parent. link then runs fixed steps on that shared
 * state: variables, tasks, resource generation, an info block and a ladder block.
 */
package net.pelmevia.wps.wpsresourceprojectecmiextension.compile;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectecmiextension.ECMI;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

/**
 * Class to link all ECMI parts. Inherits from WpsLinker_CFW300.
 */
public class WpsLinker_ECMI extends WpsLinker_CFW300 {

    public WpsLinker_ECMI(Resource project,
            WpsCompilerVariables_CFW300 varCompiler,
            Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks,
            WpsCompilerCode codeCompiler,
            WpsCompilerTasks_CFW300 tasksCompiler,
            PouInstanceList pouInstanceList) {
        super(project, varCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    @Override
    public void link() throws WpsCompilerException {
        // Only POU instances that are actually called are passed in, so variables of instances
        // that are never called are not linked.
        variablesLinker.link(pouInstanceList.listOfCalled());
        tasksLinker.link();
        generateResource();
        // The info block is written after the resource is generated, using the tag "INF" and
        // header byte 48.
        generateInfo("INF", (byte) 48);
        // The ladder header revision comes from the version number format of the ResourceDevice in
        // the resource's lookup, so the resource must provide a ResourceDevice before link runs.
        linkLadder("ECI", (byte) ECMI.getLadderHeaderRevision(resource.getLookup().lookup(ResourceDevice.class).getVersionNumberFormat()));
    }

}
