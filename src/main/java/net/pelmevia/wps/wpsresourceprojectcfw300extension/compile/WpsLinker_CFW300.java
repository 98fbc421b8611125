/*
 * Links the compiled parts of a drive resource built on the CFW300 compiler into its binaries in
 * the resource work folder: the variable images (volatile.bin, retain.bin and their parts, through
 * the variables linker), the task tables (through the tasks linker), the POU call table
 * (pouCallTable.bin), info.bin and ladder.bin. The info and ladder binaries carry the drive's file
 * header (a three-letter tag, a revision byte and the size) and end with a CRC16. Each device's
 * linker runs the same steps with its own ladder tag and header revision.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.HeaderFile3;
import net.pelmevia.wps.wpscompiler.struct.InfoStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.Compiler_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerCode;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerTasks_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsLinkerTasks;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsLinkerVariables;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsLinker_CFW300 {

    public static final String LADDER_FILE_NAME = "ladder.bin";
    public static final String INFO_FILE_NAME = "info.bin";
    public static final String POU_CALL_TABLE_FILE_NAME = "pouCallTable.bin";
    /**
     * Ladder tag and header revision of the CFW300 itself.
     */
    public static final String LADDER_TAG = "F30";
    public static final byte LADDER_HEADER_REVISION = 1;

    protected final Resource resource;
    protected final PouInstanceList pouInstanceList;
    protected final Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks;
    protected final WpsLinkerVariables variablesLinker;
    protected final WpsLinkerTasks tasksLinker;

    public WpsLinker_CFW300(Resource project, WpsCompilerVariables_CFW300 varCompiler, Map<Compiler_CFW300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerCode codeCompiler, WpsCompilerTasks_CFW300 tasksCompiler, PouInstanceList pouInstanceList) {
        this.resource = project;
        this.tasks = tasks;
        this.pouInstanceList = pouInstanceList;
        this.tasksLinker = new WpsLinkerTasks(project, tasksCompiler);
        this.variablesLinker = new WpsLinkerVariables(tasksCompiler, tasksLinker, codeCompiler, project.getResourceWorkFolder(), project, pouInstanceList, varCompiler);
    }

    public void link() throws WpsCompilerException {
        variablesLinker.link(pouInstanceList.listOfCalled());
        tasksLinker.link();
        generateResource();
        generateInfo("INF", (byte) 0x30);
        linkLadder(LADDER_TAG, LADDER_HEADER_REVISION);
    }

    /**
     * The POU call table: for each called instance, in call-table order, its code index, the
     * offsets of its variables in the volatile initial values, the zeroed volatile part and the
     * retain image, and the offset of its argument records (20 bytes each, little-endian).
     */
    protected void generateResource() {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_RESOURCE"));
        List<PouInstance> called = pouInstanceList.listToCallTable();
        ByteBuffer buffer = ByteBuffer.allocate(called.size() * 20).order(ByteOrder.LITTLE_ENDIAN);
        for (PouInstance instance : called) {
            buffer.putShort((short) instance.getCodeIndex());
            buffer.putShort((short) 0);
            buffer.putInt(instance.getLocalVolIniOffset());
            buffer.putInt(instance.getLocalVol0Offset());
            buffer.putInt(instance.getLocalRetOffset());
            buffer.putInt(instance.getPouArgOffset());
        }
        List<byte[]> files = new ArrayList<>();
        files.add(buffer.array());
        AbstractCompiler.concatAllToFile(files, POU_CALL_TABLE_FILE_NAME, resource.getResourceWorkFolder());
    }

    /**
     * info.bin: the resource name, compile date and time and author, under the drive's file
     * header.
     */
    protected void generateInfo(String tag, byte headerRevision) {
        InfoStruct infoStruct = new InfoStruct();
        infoStruct.setName(resource.getNodeDelegate().getDisplayName());
        Date dateCompiled = new Date();
        infoStruct.setDate(new SimpleDateFormat("dd/MM/yyyy").format(dateCompiled));
        infoStruct.setTime(new SimpleDateFormat("HH.mm.ss").format(dateCompiled));
        infoStruct.setAuthor(resource.getProperties().getProperty("resource.author", ""));
        infoStruct.getHeaderStruct().setSize(infoStruct.size());
        try {
            FileObject infoFile = FileUtil.createData(resource.getResourceWorkFolder(), INFO_FILE_NAME);
            try (OutputStream output = infoFile.getOutputStream()) {
                infoStruct.writeObject(output);
            }
            HeaderFile3.create(infoFile, tag, headerRevision);
            Log.Item.CREATED.putItem(infoFile.getNameExt());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * ladder.bin: the POU call table, the tasks' call tables, the argument table and the POU
     * codes, under the drive's file header with the device's ladder tag and revision.
     */
    protected void linkLadder(String tag, byte headerRevision) throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_PROGRAM"));
        FileObject workFolder = resource.getResourceWorkFolder();
        List<byte[]> files = new ArrayList<>();
        try {
            for (String name : new String[]{POU_CALL_TABLE_FILE_NAME, WpsLinkerTasks.TASKS_POU_CALLS_FILE_NAME, WpsCompilerCode.POUARG_TABLE_FILE_NAME, WpsCompilerCode.POUS_FILE_NAME}) {
                FileObject part = workFolder.getFileObject(name);
                if (part != null) {
                    files.add(part.asBytes());
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        AbstractCompiler.concatAllToFile(files, LADDER_FILE_NAME, workFolder);
        HeaderFile3.create(workFolder.getFileObject(LADDER_FILE_NAME), tag, headerRevision);
    }
}
