/*
 * Links a CFW100 program by reusing the CFW300 linker's collaborators and generation steps,
 * overriding only the order and parameters of linking. It links variables for the POU instances
 * that are called, then tasks, and only then emits the resource, info and ladder sections.
 */
package net.pelmevia.wps.wpsresourceprojectcfw100extension.compile;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectcfw100extension.CFW100;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

public class WpsLinker_CFW100 extends WpsLinker_CFW300 {

    /**
     * Passes every collaborator unchanged to the CFW300 linker and adds no state of its own.
     */
    public WpsLinker_CFW100(Resource project, WpsCompilerVariables_CFW300 varCompiler, Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks,
                            WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        super(project, varCompiler, tasks, codeCompiler, tasksCompiler, pouInstanceList);
    }

    public void link() throws WpsCompilerException {
        variablesLinker.link(pouInstanceList.listOfCalled());
        tasksLinker.link();
        // The ladder header revision below is derived from this device's version number format, so
        // the lookup must yield a device.
        ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);
        generateResource();
        // The info section is tagged "INF" and carries the byte 0x30.
        generateInfo("INF", (byte) 0x30);
        linkLadder("F10", (byte) CFW100.getLadderHeaderRevision(resourceDevice.getVersionNumberFormat()));
    }
}
