/*
 * Links an ADW300HB project by reusing the CFW300 linker and overriding only the final link
 * sequence. The link method reads inherited state (variablesLinker, tasksLinker, resource,
 * pouInstanceList) rather than its own fields. It links variables for the called POU instances,
 * then tasks, then generates the resource and info sections, and finally links the ladder section
 * using a header revision derived from the device.
 */
package net.pelmevia.wps.wpsresourceprojectadw300hbspecial.compile;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectadw300hbspecial.ADW300HB;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.WpsLinker_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

/**
 * Classe para linkeditar um projeto ADW300HB.
 * Será responsável por linkeditar a variável, e construir a seção de código.
 */
public class WpsLinker_ADW300HB extends WpsLinker_CFW300 {

    /**
     * Construtor com parâmetros necessários para a linkedição.
     *
     * @param project           Projeto a ser linkeditado.
     * @param varCompiler       Variáveis compiladas do projeto.
     * @param tasksController   Tasks do projeto.
     * @param pouInstanceList   Lista de POUs utilizadas.
     */
    public WpsLinker_ADW300HB(Resource project, WpsCompilerVariables_CFW300 varCompiler,
                              Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasksController,
                              WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler,
                              PouInstanceList pouInstanceList) {
        // All collaborators pass unchanged to the CFW300 linker, and link() later reaches them
        // only through inherited fields.
        super(project, varCompiler, tasksController, codeCompiler, tasksCompiler, pouInstanceList);
    }

    /**
     * Implementação do método linkedita.
     *
     * @throws WpsCompilerException Erros relacionados a linkedição e compilação.
     */
    @Override
    public void link() throws WpsCompilerException {
        // Only POU instances reported as called are given to the variable linker.
        this.variablesLinker.link(this.pouInstanceList.listOfCalled());
        this.tasksLinker.link();

        // The device is fetched before generation but is only used for the ladder header revision.
        ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);
        generateResource();
        generateInfo("INF", (byte) 48);

        // The revision int from ADW300HB is cast to byte, keeping only its low 8 bits.
        linkLadder("A30", (byte) ADW300HB.getLadderHeaderRevision(resourceDevice.getVersionNumberFormat()));
    }
}
