/*
 * Links a compiled ADW300 program by reusing the CFW300 linker and overriding only its link step.
 * The constructor hands all compiler parts to the parent unchanged. Linking runs in a fixed
 * sequence: variables for the called POU instances, then tasks, then the resource, info and ladder
 * outputs.
 */
package net.pelmevia.wps.wpsresourceprojectadw300extension.compile;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectadw300extension.ADW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

public class WpsLinker_ADW300 extends WpsLinker_CFW300 {

    public WpsLinker_ADW300(Resource project, WpsCompilerVariables_CFW300 varCompiler, Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        super(project, varCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    @Override
    public void link() throws WpsCompilerException {
        // Only the instances returned by listOfCalled are passed to the variables linker.
        variablesLinker.link(pouInstanceList.listOfCalled());
        tasksLinker.link();

        // The device is looked up here only to supply the version number format that picks the
        // ladder header revision below.
        ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);

        generateResource();
        generateInfo("INF", (byte) 0x30);
        // The cast keeps only the low eight bits of the revision, so a revision of 300 would be
        // passed as 44.
        linkLadder("A30", (byte) ADW300.getLadderHeaderRevision(resourceDevice.getVersionNumberFormat()));
    }
}
