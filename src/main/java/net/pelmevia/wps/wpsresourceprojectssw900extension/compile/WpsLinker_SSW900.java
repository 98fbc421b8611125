/*
 * Links an SSW900 resource by running the CFW300 linker's stages in a fixed order: first variables
 * for the called POU instances, then tasks, then the resource, info and ladder outputs. Only
 * link() differs from the inherited behaviour. The ladder header revision is chosen from the
 * device's version number format rather than fixed.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile;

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
import net.pelmevia.wps.wpsresourceprojectssw900extension.SSW900;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

public class WpsLinker_SSW900 extends WpsLinker_CFW300 {

    /**
     * All arguments go unchanged to the CFW300 constructor, and nothing extra is kept here.
     */
    public WpsLinker_SSW900(Resource project, WpsCompilerVariables_CFW300 varCompiler, Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        super(project, varCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    @Override
    public void link() throws WpsCompilerException {
        variablesLinker.link(pouInstanceList.listOfCalled());
        tasksLinker.link();
        // The device is looked up before any output is generated, but it is first used only in the
        // ladder step. A lookup that returns null would therefore fail only after the resource and
        // info outputs already exist.
        final ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);
        generateResource();
        generateInfo("INF", (byte) 1);
        // The revision from SSW900 is narrowed to a byte, so only its low eight bits reach
        // linkLadder.
        linkLadder("S90", (byte) SSW900.getLadderHeaderRevision(resourceDevice.getVersionNumberFormat()));
    }

}
