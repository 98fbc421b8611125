/*
 * Links the per-POU variable images held by the variable compiler into binary files in the work
 * directory. link runs the volatile pass first and the retain pass second, and both use the order
 * of the `called` list for their byte layout. The volatile pass writes varVolInit.bin and copies
 * it into initialValues.liv. It then builds varVolZeroInit.bin and assembles volatile.bin from
 * those parts, the task variables and a zeroed monitoring area. The retain pass writes retain.bin
 * and runs a CRC16 over the same bytes, and callers read the CRC and the per-POU offset maps
 * through the getters once link has run.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.communication.CRC;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsLinkerVariables {

    /**
     * Code index of a called POU mapped to the byte offset of its .vii buffer, counted from the
     * end of the global block rather than from the file start. Only POUs that have a buffer get an
     * entry, and entries are never cleared here.
     */
    private final Map<Integer, Integer> pouCallVariablesVolInitOffsetMap = new HashMap<>();
    /**
     * Code index mapped to the byte offset of the POU's .v0i buffer in varVolZeroInit.bin, which
     * has no global block, so the first buffer is at 0.
     */
    private final Map<Integer, Integer> pouCallVariablesVolZeroInitOffsetMap = new HashMap<>();
    private final Map<Integer, Integer> pouCallVariablesRetainOffsetMap = new HashMap<>();
    private final WpsLinkerTasks tasksLinker;
    private final WpsCompilerVariables_CFW300 varCompiler;
    private final FileObject workDir;
    public static final String VAR_RETAIN_FILE_NAME = "retain.bin";
    public static final String VAR_INITIAL_VALUES_FILE_NAME = "initialValues.liv";
    public static final String VAR_VOL_INIT_FILE_NAME = "varVolInit.bin";
    public static final String VAR_VOL_ZERO_INIT_FILE_NAME = "varVolZeroInit.bin";
    /**
     * Keys into varCompiler.getMapVars() for the global M-area buffers, built from the enum
     * constant's name.
     */
    public static final String VAR_GLOBAL_VOL_INIT_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vig";
    public static final String VAR_GLOBAL_RETAIN_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vrg";
    public static final int HEADER_REVISION = 0x0001;	//versao atual do cabeçalho dos arquivos de retenção e de valor inicial
    public static final int FILEVARVOLATILE_ID = 0x56563350;
    public static final int FILEVARVOLATILEINFO_ID = 0x53563350;
    public static final int FILEVARRETAIN_ID = 0x52563350;
    public static final int FILEVARRETAININFO_ID = 0x53523350;

    private FileObject getWorkDirectory() {
        return workDir;
    }

    public WpsLinkerVariables(WpsCompilerTasks_CFW300 tasksCompiler, WpsLinkerTasks tasksLinker,
            WpsCompilerCode codeCompiler, FileObject workDir, Resource project, PouInstanceList pouInstanceList,
            WpsCompilerVariables_CFW300 varCompiler) {
        this.tasksLinker = tasksLinker;
        this.workDir = workDir;
        this.pouInstanceList = pouInstanceList;
        this.varCompiler = varCompiler;
    }

    /**
     * Holds 0xFFFF until linkVariablesRetain has run, so it is only meaningful after link.
     */
    public int getCrc16Ret() {
        return crc16Ret;
    }

    public Map<Integer, Integer> getPouCallVariablesRetainOffsetMap() {
        return pouCallVariablesRetainOffsetMap;
    }

    public Map<Integer, Integer> getPouCallVariablesVolInitOffsetMap() {
        return pouCallVariablesVolInitOffsetMap;
    }

    public Map<Integer, Integer> getPouCallVariablesVolZeroInitOffsetMap() {
        return pouCallVariablesVolZeroInitOffsetMap;
    }
    private final PouInstanceList pouInstanceList;

    public void link(List<PouInstance> called) {
        linkVariablesVolatile(called);
        linkVariablesRetain(called);
    }

    private void linkVariablesVolatile(List<PouInstance> called) {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_NORETAINVAR"));//NON-RETAIN VARIABLES
        // varVolInit.bin must be written before makeInitialValuesFile, because that method reads
        // it back from the work directory.
        linkVariablesVolInit(called);
        makeInitialValuesFile();
        List<byte[]> files = new ArrayList<>();
        // A missing file or a failed read only drops that part: the error is printed and
        // volatile.bin is still written from the remaining parts.
        FileObject initialValuesFile = getWorkDirectory().getFileObject(WpsLinkerVariables.VAR_INITIAL_VALUES_FILE_NAME);
        if (initialValuesFile != null) {
            try {
                files.add(initialValuesFile.asBytes());
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // Built from every called instance in pouInstanceList, not from the `called` argument.
        linkVariablesVolZeroInit();
        FileObject varVolZeroInitFile = getWorkDirectory().getFileObject(WpsLinkerVariables.VAR_VOL_ZERO_INIT_FILE_NAME);
        if (varVolZeroInitFile != null) {
            try {
                files.add(varVolZeroInitFile.asBytes());
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        tasksLinker.linkVariablesTasks();
        FileObject varTasksFile = getWorkDirectory().getFileObject("varTasks.bin");
        if (varTasksFile != null) {
            try {
                files.add(varTasksFile.asBytes());
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // Zero bytes sized by the compiler's monitoring area, appended last; a size of 64 adds 64
        // zero bytes after the task variables.
        files.add(new byte[varCompiler.getMonitoringAreaSize()]);
        AbstractCompiler.concatAllToFile(files, "volatile.bin", getWorkDirectory());

    }

    private void linkVariablesVolInit(List<PouInstance> called) {
        ArrayList<byte[]> files = new ArrayList<>();
        ByteArrayOutputStream globalVariablesInitMFile = varCompiler.getMapVars().get(WpsLinkerVariables.VAR_GLOBAL_VOL_INIT_FILE_NAME);
        if (globalVariablesInitMFile != null) {
            files.add(globalVariablesInitMFile.toByteArray());
        }
        //concat(variables init globais, variables init dos elementos chamados)
        int offset = 0;
        for (PouInstance pou : called) {
            // The offset is set even when the POU has no buffer. For A (8 bytes), B (none) and C
            // (4 bytes), A gets 0, B gets 8 and C gets 8, and the map holds only A→0 and C→8.
            pou.setLocalVolIniOffset(offset);
            // The buffer is keyed by source file name, so two instances of one source append the
            // same bytes twice at different offsets.
            String name = pou.getLadderSource().getName() + ".vii";
            ByteArrayOutputStream localVolIni = varCompiler.getMapVars().get(name);
            if (localVolIni != null) {
                files.add(localVolIni.toByteArray());
                pouCallVariablesVolInitOffsetMap.put(pou.getCodeIndex(), offset);
                offset += localVolIni.size();
            }
        }
        // With no global or local buffers, varVolInit.bin is not written in this call.
        if (!files.isEmpty()) {
            AbstractCompiler.concatAllToFile(files, WpsLinkerVariables.VAR_VOL_INIT_FILE_NAME, getWorkDirectory());
        }
    }

    /**
     * Copies varVolInit.bin unchanged into initialValues.liv as a single-part concatenation, and
     * does nothing when varVolInit.bin is absent.
     */
    private void makeInitialValuesFile() {
        List<byte[]> files = new ArrayList<>();
        FileObject varVolInitFile = getWorkDirectory().getFileObject(VAR_VOL_INIT_FILE_NAME);
        if (varVolInitFile != null) {
            try {
                files.add(varVolInitFile.asBytes());
                AbstractCompiler.concatAllToFile(files, WpsLinkerVariables.VAR_INITIAL_VALUES_FILE_NAME, getWorkDirectory());
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Monta o arquivo de inicialização de variáveis para arquivo de variáveis
     * regulares em zero;
     */
    private void linkVariablesVolZeroInit() {
        int offset = 0;
        ArrayList<byte[]> files = new ArrayList<>(pouInstanceList.size());
        // Same offset rule as the volatile init pass: POUs without a .v0i buffer share the next
        // POU's offset and get no map entry.
        for (PouInstance pou : pouInstanceList.listOfCalled()) {
            pou.setLocalVol0Offset(offset);
            String name = pou.getLadderSource().getName() + ".v0i";
            ByteArrayOutputStream localVol0 = varCompiler.getMapVars().get(name);
            if (localVol0 != null) {
                files.add(localVol0.toByteArray());
                pouCallVariablesVolZeroInitOffsetMap.put(pou.getCodeIndex(), offset);
                offset += localVol0.size();
            }

        }
        if (!files.isEmpty()) {
            AbstractCompiler.concatAllToFile(files, WpsLinkerVariables.VAR_VOL_ZERO_INIT_FILE_NAME, getWorkDirectory());
        }
    }
    /**
     * 0xFFFF is the starting seed for the CRC16 chain.
     */
    private int crc16Ret = 0xFFFF;

    private void linkVariablesRetain(List<PouInstance> called) {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_RETAINVAR"));//RETAIN VARIABLES

        List<byte[]> files = new ArrayList<>();
        // Reset on every pass so that a second link does not chain onto the previous result.
        crc16Ret = 0xFFFF; //inicia CRC16
        //concat(variables retain globais, variables retain dos elementos chamados)
        ByteArrayOutputStream globalVariablesRetainMFile = varCompiler.getMapVars().get(WpsLinkerVariables.VAR_GLOBAL_RETAIN_FILE_NAME);
        if (globalVariablesRetainMFile != null) {
            files.add(globalVariablesRetainMFile.toByteArray());

            // Each calculateCRC16 call is seeded with the previous value, so the final CRC covers
            // the parts in the same order they are concatenated into retain.bin.
            crc16Ret = CRC.calculateCRC16(globalVariablesRetainMFile.toByteArray(), 0, globalVariablesRetainMFile.size(), false, crc16Ret);//crc16Ret da retenção global
        }

        int localOffset = 0;
        for (PouInstance pou : called) {
            // Counted from the end of the global retain block, like the volatile init offsets.
            pou.setLocalRetOffset(localOffset);
            String name = pou.getLadderSource().getName() + ".vri";
            ByteArrayOutputStream localRet = varCompiler.getMapVars().get(name);
            if (localRet != null) {
                files.add(localRet.toByteArray());
                pouCallVariablesRetainOffsetMap.put(pou.getCodeIndex(), localOffset);
                localOffset += localRet.size();

                crc16Ret = CRC.calculateCRC16(localRet.toByteArray(), 0, localRet.size(), false, crc16Ret);//cálculo do crc16Ret das retenções de todas as POUs
            }
        }

        // With no retain parts, no retain.bin is written and the CRC stays at 0xFFFF.
        if (!files.isEmpty()) {
            AbstractCompiler.concatAllToFile(files, WpsLinkerVariables.VAR_RETAIN_FILE_NAME, getWorkDirectory());
        }
    }
}
