/*
 * Links the variable images of a PLC300 resource: volatile.bin (task control blocks, initialised
 * globals, the called POUs' initialised and zero-initialised locals and, below firmware 2.3, the
 * constants) and retain.bin (retentive globals and locals). Each called POU instance gets the
 * offsets of its locals in those images, which the POU call table then carries. From firmware 2.3
 * on the revision-2 images are written, with the "global with address" regions and the CRC16s of
 * the task area and of the POU argument names.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.RetainCodeStruct;
import net.pelmevia.wps.wpscompiler.struct.RetainCodeStructR2;
import net.pelmevia.wps.wpscompiler.struct.VolatileCodeStruct;
import net.pelmevia.wps.wpscompiler.struct.VolatileCodeStructR2;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc300extension.mqtt.controller.MqttController;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.communication.CRC;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Builds volatile.bin and retain.bin for a PLC300 resource. The constructor picks the image
 * revision and collects the locals of the called POUs. link then writes the volatile image before
 * the retain image.
 */
public class WpsLinkerVariables {

    public static final String VAR_VOLATILE_FILE_NAME = "volatile.bin";
    public static final String VAR_RETAIN_FILE_NAME = "retain.bin";
    /**
     * These two names are keys into varCompiler's map of images, not files on disk; a missing key
     * gives an empty global section.
     */
    private static final String VAR_GLOBAL_VOL_INIT_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vig";
    private static final String VAR_GLOBAL_RETAIN_FILE_NAME = "global_" + CompilerVar.DirectTypeLoc.M.name() + ".vrg";

    private final WpsLinkerTasks tasksLinker;
    private final WpsLinkerLogEvents logEventsLinker;
    private final WpsCompilerVariables_PLC300 varCompiler;
    private final FileObject workDir;
    private final VolatileCodeStruct volatileCodeStruct;
    private final RetainCodeStruct retainCodeStruct;
    /**
     * CRC16 of the argument file names of all called POUs, in call order. It is computed once here
     * and used only by the revision-2 volatile image.
     */
    private final short pousCrc;

    public WpsLinkerVariables(WpsLinkerTasks tasksLinker, WpsLinkerLogEvents logEventsLinker, FileObject workDir, ResourceDevice device,
            PouInstanceList pouInstanceList, WpsCompilerVariables_PLC300 varCompiler, int volatileSize) {
        this.tasksLinker = tasksLinker;
        this.logEventsLinker = logEventsLinker;
        this.workDir = workDir;
        this.varCompiler = varCompiler;

        // The float comparison puts 2.2 on the base structs and 2.3 or later on the R2 structs.
        if (device.getVersionNumberFormat() < 2.3f) {
            volatileCodeStruct = new VolatileCodeStruct();
            retainCodeStruct = new RetainCodeStruct();
        } else {
            volatileCodeStruct = new VolatileCodeStructR2();
            retainCodeStruct = new RetainCodeStructR2();
        }
        volatileCodeStruct.setVolatileAreaSize(volatileSize);

        ByteArrayOutputStream localVolInit = new ByteArrayOutputStream();
        ByteArrayOutputStream localVolZero = new ByteArrayOutputStream();
        ByteArrayOutputStream localRetain = new ByteArrayOutputStream();
        ByteArrayOutputStream pouArgNames = new ByteArrayOutputStream();
        // Each offset is the size of the section before this POU's image is appended, so offsets
        // add up in listOfCalled order. For example, a first POU with a 12-byte .vii gets offset 0
        // and the next gets 12. A POU with no image adds nothing, so it shares its offset with the
        // next one. WpsLinkerCode.link copies these offsets into the call table, so this object
        // must be built before the table is linked.
        for (PouInstance pou : pouInstanceList.listOfCalled()) {
            String name = pou.getLadderSource().getName();
            pou.setLocalVolIniOffset(localVolInit.size());
            append(localVolInit, name + ".vii");
            pou.setLocalVol0Offset(localVolZero.size());
            append(localVolZero, name + ".v0i");
            pou.setLocalRetOffset(localRetain.size());
            append(localRetain, name + ".vri");
            // Names are encoded with the platform default charset. A POU missing either its
            // argument file or its name adds nothing to the CRC input.
            if (pou.getPouArgFile() != null && pou.getPouArgFileName() != null) {
                pouArgNames.writeBytes(pou.getPouArgFileName().getBytes());
            }
        }
        volatileCodeStruct.setLocalVariables(localVolInit.toByteArray());
        volatileCodeStruct.setLocalZeroInitVariables(localVolZero.toByteArray());
        retainCodeStruct.setLocalVariables(localRetain.toByteArray());
        pousCrc = (short) CRC.calculateCRC16(pouArgNames.toByteArray(), 0, pouArgNames.size(), false);
    }

    /**
     * A missing image is skipped without error.
     */
    private void append(ByteArrayOutputStream target, String name) {
        ByteArrayOutputStream data = varCompiler.getMapVars().get(name);
        if (data != null) {
            target.writeBytes(data.toByteArray());
        }
    }

    private byte[] bytesOf(String name) {
        ByteArrayOutputStream data = varCompiler.getMapVars().get(name);
        return data == null ? new byte[0] : data.toByteArray();
    }

    /**
     * The volatile image is written first. The retain image does not depend on it.
     */
    public void link(MqttController mqttController) throws WpsCompilerException {
        linkVariablesVolatile();
        linkVariablesRetain();
    }

    private void linkVariablesVolatile() throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_NORETAINVAR"));
        // This writes varTasks.bin, which the next step reads back from workDir. The call has to
        // come first.
        tasksLinker.linkVariablesTasks();
        try {
            // An IOException while reading any of these files is reported as E0004 naming
            // volatile.bin.
            volatileCodeStruct.setTaskControls(workDir.getFileObject(WpsLinkerTasks.VAR_TASKS_FILE_NAME).asBytes());
            volatileCodeStruct.setGlobalVariables(bytesOf(VAR_GLOBAL_VOL_INIT_FILE_NAME));
            if (volatileCodeStruct instanceof VolatileCodeStructR2) {
                VolatileCodeStructR2 codeStructR2 = (VolatileCodeStructR2) volatileCodeStruct;
                // The offset comes from the variable compiler for the GLOBAL group. It is 0 when
                // that group has none.
                Integer globalWithAddress = varCompiler.getGlobalWithAddress().get(EnumGroup.GLOBAL);
                codeStructR2.setGlobalWithAddressRelativeOffset(globalWithAddress == null ? 0 : globalWithAddress);
                // This reads tasks.tsks, which only WpsLinkerTasks.link writes, so the task link
                // must already have run.
                byte[] tasks = workDir.getFileObject(WpsLinkerTasks.TASKS_FILE_NAME).asBytes();
                codeStructR2.setTaskConfigsCrc((short) CRC.calculateCRC16(tasks, 0, tasks.length, false));
                codeStructR2.setPouCallCrc(pousCrc);
            } else {
                // Only the image before 2.3 carries the constants.
                volatileCodeStruct.setConstantVariables(bytesOf(WpsCompilerVariables_PLC300.VAR_CONST_FILE_NAME));
            }
            // The method reference fits Writer, so the struct's checked IOException passes through
            // the shared write.
            write(VAR_VOLATILE_FILE_NAME, volatileCodeStruct::writeObject);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{VAR_VOLATILE_FILE_NAME});
        }
    }

    private void linkVariablesRetain() throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_RETAINVAR"));
        // The retentive globals come from the .vrg image, or an empty array if it is absent.
        retainCodeStruct.setGlobalVariables(bytesOf(VAR_GLOBAL_RETAIN_FILE_NAME));
        if (retainCodeStruct instanceof RetainCodeStructR2) {
            // This uses the GLOBAL_RETAIN group here, not GLOBAL, and defaults to 0 as well.
            Integer globalWithAddress = varCompiler.getGlobalWithAddress().get(EnumGroup.GLOBAL_RETAIN);
            ((RetainCodeStructR2) retainCodeStruct).setGlobalWithAddressRelativeOffset(globalWithAddress == null ? 0 : globalWithAddress);
        }
        try {
            write(VAR_RETAIN_FILE_NAME, retainCodeStruct::writeObject);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{VAR_RETAIN_FILE_NAME});
        }
    }

    /**
     * A throwing write callback, needed because java.util.function types cannot throw IOException.
     */
    private interface Writer {

        void write(OutputStream out) throws IOException;
    }

    /**
     * createData returns the existing file if there is one, so each link overwrites it. The item
     * is logged only after the stream closes without error.
     */
    private void write(String name, Writer writer) throws IOException {
        FileObject file = FileUtil.createData(workDir, name);
        try (OutputStream out = file.getOutputStream()) {
            writer.write(out);
        }
        Log.Item.CREATED.putItem(name);
    }
}
