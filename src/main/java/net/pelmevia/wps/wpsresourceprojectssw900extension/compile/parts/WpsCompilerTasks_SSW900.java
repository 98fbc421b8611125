/*
 * Builds one task control image per task, named task<index>.vtc. Each image is a serialized
 * TaskControlStruct followed by a zero-filled work area sized from that task's POU instances. The
 * image stays in memory in the inherited mapTasks map, keyed by file name, and its creation is
 * logged. An I/O error is printed rather than thrown, so that task then gets no map entry.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.PC;
import net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.TaskControlStruct;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class WpsCompilerTasks_SSW900 extends WpsCompilerTasks_CFW300 {

    public WpsCompilerTasks_SSW900(final Resource resource, final Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks, final WpsCompilerVariables_CFW300 variablesCompiler, final WpsCompilerCode codeCompiler, final PouInstanceList pouInstanceList, final Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        super(resource, tasks, variablesCompiler, codeCompiler, pouInstanceList, remainingVars);
    }

    @Override
    protected void buildTaskControl(AbstractTaskController task, int index) {
        final String filename = "task" + index + ".vtc";
        try (
                final ByteArrayOutputStream output = new ByteArrayOutputStream();) {
            final TaskControlStruct taskControl = new TaskControlStruct();
            taskControl.write(output);
            // The work area is one PC record per nesting level, plus the two allocations
            // pouInstanceList reports for this task with the flag true and with it false.
            long bytesAlloc = new PC().size() * pouInstanceList.getMaxLevels(task);
            bytesAlloc += pouInstanceList.calculateAllocation(task, true);
            bytesAlloc += pouInstanceList.calculateAllocation(task, false);
            // Rounds up to a multiple of four: 18 bytes gives 18 % 4 = 2, so 2 are added for 20,
            // while 16 stays 16.
            if (bytesAlloc % 4 != 0) {
                bytesAlloc += (4 - bytesAlloc % 4);
            }
            // The long total is narrowed to int for the array, and the zeros only reserve space
            // after the header.
            byte[] buf = new byte[(int) bytesAlloc];
            output.write(buf);
            // Closing a ByteArrayOutputStream has no effect, so the stored stream can still be
            // read afterwards.
            output.close();
            mapTasks.put(filename, output);
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
