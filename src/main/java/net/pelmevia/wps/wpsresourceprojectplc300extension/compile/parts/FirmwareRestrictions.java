/*
 * Collects firmware feature restrictions during compilation and cross-checks them once all are
 * known. Blocks and tasks register restrictions through the add methods, and analise must run
 * afterwards against the final POU instance list. A read-encoder block in one counting mode
 * conflicts with a task using the other mode (E0069). Tasks of both modes that each have called
 * instances conflict with each other (E0070). All errors are gathered in one analyser and thrown
 * together.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;

/**
 * Used to analise restrictions and limitations on use of certain features
 * implemented in firmware (like "Direct Pulse Counting" etc...).
 */
public class FirmwareRestrictions {

    /**
     * Records where a restricted block sits, so an error can point at its POU, rung and block
     * name.
     */
    public static class BlockRestriction {
        public OutputLinkProvider link;
        public FileObject pou;
        public String rung;
        public String fbName;
        public BlockRestriction(OutputLinkProvider link, FileObject pou, String rung, String fbName) {
            this.link = link;
            this.pou = pou;
            this.rung = rung;
            this.fbName = fbName;
        }
    }
    /**
     * Records a task that was configured with a restricted counting mode.
     */
    public static class TaskRestriction {
        public AbstractTaskController task;
        public TaskRestriction(AbstractTaskController task) {
            this.task = task;
        }
    }
    private ArrayList<BlockRestriction> blocks_READENC_QUADRATURE_DI9_DI10 = new ArrayList<>();
    private ArrayList<BlockRestriction> blocks_READENC_DIRPULSE_DI9_DI10 = new ArrayList<>();
    private ArrayList<TaskRestriction> tasks_QUADRATURE_DI19_DI10 = new ArrayList<>();
    private ArrayList<TaskRestriction> tasks_DIRPULSE_DI9_DI10 = new ArrayList<>();
    /**
     * Replaced by a new analyser at each analise call, so errors never pile up across runs.
     */
    private CompilationAnaliser analyzer = new CompilationAnaliser();

    public void add_FB_READENC_QUADRATURE_DI9_DI10(BlockRestriction br) {
        blocks_READENC_QUADRATURE_DI9_DI10.add(br);
    }

    public void add_FB_READENC_DIRPULSE_DI9_DI10(BlockRestriction br) {
        blocks_READENC_DIRPULSE_DI9_DI10.add(br);
    }

    public void add_TASK_QUADRATURE_DI9_DI10(TaskRestriction tr) {
        tasks_QUADRATURE_DI19_DI10.add(tr);
    }

    public void add_TASK_DIRPULSE_DI9_DI10(TaskRestriction tr) {
        tasks_DIRPULSE_DI9_DI10.add(tr);
    }

    public void analise(PouInstanceList pouInstanceList) throws WpsCompilerException {
        analyzer = new CompilationAnaliser();
        boolean hasTaskQuadratureActive = false;
        // Each quadrature task is checked against every direct-pulse read-encoder block; the block
        // check runs whether or not this task has callers.
        for (TaskRestriction tr : tasks_QUADRATURE_DI19_DI10) {
            List<PouInstance> taskList = pouInstanceList.listOfCalledFrom(tr.task);
            // A task counts as active when at least one POU instance is called from it.
            if (taskList.size() > 0) {
                hasTaskQuadratureActive = true;
            }
            // Example: one quadrature task and one direct-pulse block whose ladder has three
            // instances, two of them called, gives two E0069 errors.
            for (BlockRestriction br : blocks_READENC_DIRPULSE_DI9_DI10) {
                List<PouInstance> pouList = pouInstanceList.listOfLadder(br.pou);
                for (PouInstance pi : pouList) {
                    // Instances of the block's ladder that are never called add no error.
                    if (pi.isCalled()) {
                        analyzer.add(br.link, CompilationAnaliser.Code.E0069, new String[]{
                            AbstractTaskController.COUNT_SRC.QUADRATURE_DI9_DI10.name(), 
                            tr.task.getTaskFileName(), 
                            AbstractTaskController.TASK_MODE.COUNT.name() + "-" + AbstractTaskController.COUNT_SRC.DIR_PULSE_DI9_DI10.name(),
                            br.pou.getName(),
                            br.rung,
                            br.fbName
                        });
                    }
                }
            }
        }
        boolean hasTaskDirPulseActive = false;
        // Mirror of the loop above: direct-pulse tasks are checked against quadrature read-encoder
        // blocks.
        for (TaskRestriction tr : tasks_DIRPULSE_DI9_DI10) {
            List<PouInstance> taskList = pouInstanceList.listOfCalledFrom(tr.task);
            if (taskList.size() > 0) {
                hasTaskDirPulseActive = true;
            }
            for (BlockRestriction br : blocks_READENC_QUADRATURE_DI9_DI10) {
                List<PouInstance> pouList = pouInstanceList.listOfLadder(br.pou);
                for (PouInstance pi : pouList) {
                    if (pi.isCalled()) {
                        analyzer.add(br.link, CompilationAnaliser.Code.E0069, new String[]{
                            AbstractTaskController.COUNT_SRC.DIR_PULSE_DI9_DI10.name(), 
                            tr.task.getTaskFileName(), 
                            AbstractTaskController.TASK_MODE.COUNT.name() + "-" + AbstractTaskController.COUNT_SRC.QUADRATURE_DI9_DI10.name(),
                            br.pou.getName(),
                            br.rung,
                            br.fbName
                        });
                    }
                }
            }
        }
        // One E0070 error is added for every pair of a quadrature task and a direct-pulse task.
        // For example, two quadrature tasks and one direct-pulse task give two errors.
        if (hasTaskQuadratureActive && hasTaskDirPulseActive) {
            for (TaskRestriction tr_q : tasks_QUADRATURE_DI19_DI10) {
                for (TaskRestriction tr_dp : tasks_DIRPULSE_DI9_DI10) {
                    analyzer.add(CompilationAnaliser.Code.E0070, new String[]{
                        AbstractTaskController.TASK_MODE.COUNT.name() + "-" + AbstractTaskController.COUNT_SRC.QUADRATURE_DI9_DI10.name(),
                        AbstractTaskController.TASK_MODE.COUNT.name() + "-" + AbstractTaskController.COUNT_SRC.DIR_PULSE_DI9_DI10.name(),
                        tr_q.task.getTaskFileName(),
                        tr_dp.task.getTaskFileName()
                    });
                }
            }
        }
        // Thrown only after every check has run, so a single exception carries all the E0069 and
        // E0070 errors.
        if (analyzer.getNumberOfErrors() > 0) {
            throw new WpsCompilerException(analyzer);
        }
    }

    /**
     * Returns the analyser from the latest analise call, or an empty one if analise has not run.
     */
    public CompilationAnaliser getAnalyzer() {
        return analyzer;
    }
}
