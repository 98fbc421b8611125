/*
 * Builds the PLC200 volatile and retain variable images and writes them as volatile.bin and
 * retain.bin in the work directory. The constructor joins each called POU's local init blobs,
 * taken from the compiler's variable map, in call order, records where each POU starts, and hashes
 * the POU argument file names into pousCrc. link() must then be called: it runs the task linker,
 * adds task controls, globals, offsets and CRCs, and serialises both images. The two code structs
 * and pousCrc are the state shared between the constructor and link().
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.RetainCodeStructR2;
import net.pelmevia.wps.wpscompiler.struct.VolatileCodeStructR2;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.mqtt.controller.MqttController;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.communication.CRC;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsLinkerVariables_PLC200 {

    /**
     * Run during volatile linking, before varTasks.bin is read from the work directory.
     */
    private final WpsLinkerTasks_PLC200 tasksLinker;
    /**
     * Supplies compiled byte streams keyed by file name, plus per-group offsets for globals with
     * addresses.
     */
    private final WpsCompilerVariables_PLC200 varCompiler;
    private final FileObject workDir;

    public static final String VAR_VOLATILE_FILE_NAME = "volatile.bin";
    public static final String VAR_RETAIN_FILE_NAME = "retain.bin";
    /**
     * Keys into varCompiler's map for the global M-area volatile and retain init streams.
     */
    private static final String VAR_GLOBAL_VOL_INIT_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vig";
    private static final String VAR_GLOBAL_RETAIN_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vrg";
    public static final int MAX_VARIABLE_BUFFER_SIZE = 5_000_000;

    /**
     * Partly filled by the constructor and completed by link(), which writes it out.
     */
    private final VolatileCodeStructR2 volatileCodeStruct;
    private final RetainCodeStructR2 retainCodeStruct;
    /**
     * CRC16 over the joined POU argument file names in call order; stored in the volatile image.
     */
    private final short pousCrc;

    public WpsLinkerVariables_PLC200(WpsLinkerTasks_PLC200 tasksLinker, FileObject workDir, ResourceDevice device, PouInstanceList pouInstanceList, WpsCompilerVariables_PLC200 varCompiler, int volatileSize) {
        this.tasksLinker = tasksLinker;
        this.workDir = workDir;
        this.varCompiler = varCompiler;

        volatileCodeStruct = new VolatileCodeStructR2("PLC200");
        volatileCodeStruct.setVolatileAreaSize(volatileSize);
        retainCodeStruct = new RetainCodeStructR2("PLC200");

        ByteArrayOutputStream localVariablesVolInit = new ByteArrayOutputStream();
        ByteArrayOutputStream varVolZeroInitFile = new ByteArrayOutputStream();
        ByteArrayOutputStream varRetainInitFile = new ByteArrayOutputStream();
        ByteArrayOutputStream pouArgNames = new ByteArrayOutputStream();

        // Running byte totals: each POU's offset is the combined size of earlier POUs' blobs, e.g.
        // .vii sizes 12 and 8 give offsets 0, 12 and then 20.
        int localVariablesVolInitOffset = 0;
        int varVolZeroInitFileOffset = 0;
        int varRetainInitFileOffset = 0;

        String localVariablesVolInitName;
        String varVolZeroInitName;
        String varRetainInitName;

        ByteArrayOutputStream localVolIni;
        ByteArrayOutputStream localVol0;
        ByteArrayOutputStream localRet;
        ByteArrayOutputStream pouArgStream;
        for (PouInstance pou : pouInstanceList.listOfCalled()) {
            try {
                //link volatile variables
                pou.setLocalVolIniOffset(localVariablesVolInitOffset);
                localVariablesVolInitName = pou.getSourceFile().getName() + ".vii";
                localVolIni = (ByteArrayOutputStream) varCompiler.getMapVars().get(localVariablesVolInitName);
                if (localVolIni != null) {
                    localVariablesVolInit.write(localVolIni.toByteArray());
                    localVariablesVolInitOffset += localVolIni.size();
                }
                pou.setLocalVol0Offset(varVolZeroInitFileOffset);
                varVolZeroInitName = pou.getSourceFile().getName() + ".v0i";
                localVol0 = (ByteArrayOutputStream) varCompiler.getMapVars().get(varVolZeroInitName);
                if (localVol0 != null) {
                    varVolZeroInitFile.write(localVol0.toByteArray());
                    varVolZeroInitFileOffset += localVol0.size();
                }
                //link retain variables
                pou.setLocalRetOffset(varRetainInitFileOffset);
                varRetainInitName = pou.getSourceFile().getName() + ".vri";
                localRet = (ByteArrayOutputStream) varCompiler.getMapVars().get(varRetainInitName);
                if (localRet != null) {
                    varRetainInitFile.write(localRet.toByteArray());
                    varRetainInitFileOffset += localRet.size();
                }
                //Pou Argument Names
                pouArgStream = pou.getPouArgFile();
                if (pouArgStream != null) {
                    // Only the name's bytes, in the platform default charset, feed the CRC, not
                    // the file contents.
                    pouArgNames.write(pou.getPouArgFileName().getBytes());
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        volatileCodeStruct.setLocalVariables(localVariablesVolInit.toByteArray());
        volatileCodeStruct.setLocalZeroInitVariables(varVolZeroInitFile.toByteArray());
        retainCodeStruct.setLocalVariables(varRetainInitFile.toByteArray());
        // Covers every appended name byte; with no argument files the CRC is taken over zero
        // bytes.
        pousCrc = (short) CRC.calculateCRC16(pouArgNames.toByteArray(), 0, pouArgNames.size(), false);
    }

    private FileObject getWorkDirectory() {
        return workDir;
    }

    /**
     * Writes volatile.bin first, then retain.bin.
     */
    public void link(MqttController mqttController) {
        linkVariablesVolatile();
        linkVariablesRetain(mqttController);
    }

    private void linkVariablesVolatile() {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_NORETAINVAR"));
        try {
            if (!(volatileCodeStruct instanceof VolatileCodeStructR2)) {
                ByteArrayOutputStream constantsFile;
                constantsFile = (ByteArrayOutputStream) varCompiler.getMapVars().get("const.lc");
                if (constantsFile != null) {
                    volatileCodeStruct.setConstantVariables(constantsFile.toByteArray());
                } else {
                    volatileCodeStruct.setConstantVariables(new byte[0]);
                }
            }

            // Must run before the varTasks.bin read below, whose bytes become the task controls.
            tasksLinker.linkVariablesTasks();

            FileObject varTasksFile = getWorkDirectory().getFileObject("varTasks.bin");
            // The assert is checked only when assertions are enabled; otherwise a missing file
            // fails on the next line with a NullPointerException.
            assert varTasksFile != null;
            volatileCodeStruct.setTaskControls(varTasksFile.asBytes());

            ByteArrayOutputStream globalVariablesInitMFile;
            globalVariablesInitMFile = (ByteArrayOutputStream) varCompiler.getMapVars().get(VAR_GLOBAL_VOL_INIT_FILE_NAME);
            // A missing global stream gives an empty section instead of stopping the link.
            if (globalVariablesInitMFile != null) {
                volatileCodeStruct.setGlobalVariables(globalVariablesInitMFile.toByteArray());
            } else {
                volatileCodeStruct.setGlobalVariables(new byte[0]);
            }

            if (volatileCodeStruct instanceof VolatileCodeStructR2) {
                VolatileCodeStructR2 codeStructR2 = (VolatileCodeStructR2) volatileCodeStruct;
                // Unboxed directly, so a missing GLOBAL entry throws a NullPointerException.
                int globalWithAddressOffset = (Integer) varCompiler.getGlobalWithAddress().get(EnumGroup.GLOBAL);
                codeStructR2.setGlobalWithAddressRelativeOffset(globalWithAddressOffset);

                FileObject tasksFile = getWorkDirectory().getFileObject("tasks.tsks");
                assert tasksFile != null;
                // Hashes the whole tasks.tsks file; its length is cast to int.
                short tasksCrc = (short) CRC.calculateCRC16(tasksFile.asBytes(), 0, (int) tasksFile.getSize(), false);
                codeStructR2.setTaskConfigsCrc(tasksCrc);
                codeStructR2.setPouCallCrc(pousCrc);
            }

            // Creates the file, or reuses an existing one, and overwrites its contents.
            FileObject volatileFile = FileUtil.createData(getWorkDirectory(), VAR_VOLATILE_FILE_NAME);
            try (OutputStream outputStream = volatileFile.getOutputStream()) {
                volatileCodeStruct.writeObject(outputStream);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            throw new UncheckedIOException(ex);
        }
    }

    private void linkVariablesRetain(MqttController mqttController) {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_RETAINVAR"));
        try {
            ByteArrayOutputStream globalVariablesRetainMFile;
            globalVariablesRetainMFile = (ByteArrayOutputStream) varCompiler.getMapVars().get(VAR_GLOBAL_RETAIN_FILE_NAME);
            if (globalVariablesRetainMFile != null) {
                retainCodeStruct.setGlobalVariables(globalVariablesRetainMFile.toByteArray());
            } else {
                retainCodeStruct.setGlobalVariables(new byte[0]);
            }

            if (retainCodeStruct instanceof RetainCodeStructR2) {
                RetainCodeStructR2 codeStructR2 = (RetainCodeStructR2) retainCodeStruct;
                // Same offset lookup as the volatile step, but for the GLOBAL_RETAIN group.
                int globalWithAddressOffset = (Integer) varCompiler.getGlobalWithAddress().get(EnumGroup.GLOBAL_RETAIN);
                codeStructR2.setGlobalWithAddressRelativeOffset(globalWithAddressOffset);
            }

            // Written last; it carries the globals set above and the local retain blob joined in
            // the constructor.
            FileObject retainFile = FileUtil.createData(getWorkDirectory(), VAR_RETAIN_FILE_NAME);
            try (OutputStream outputStream = retainFile.getOutputStream()) {
                retainCodeStruct.writeObject(outputStream);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            throw new UncheckedIOException(ex);
        }
    }
}
