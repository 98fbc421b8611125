/*
 * Variables of a PLC300 resource for firmware 4.20 and 4.30. The Ethernet blocks ETH_WEB_SERVICE,
 * ETH_FETCH and ETH_DOWNLOAD work on a data buffer the firmware reaches through the block's
 * BlockBuffer argument: for each of these block types that the resource's variables declare,
 * buildVar adds one hidden volatile global byte array, placed after the last volatile global on a
 * 4-byte boundary; the code compiler fills BlockBuffer from it (getBlockBuffer).
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;

public class WpsCompilerVariables_PLC300_420 extends WpsCompilerVariables_PLC300_230 {

    /** Block types whose instances share a firmware data buffer. */
    static final String[] BUFFERED_BLOCKS = {"ETH_WEB_SERVICE", "ETH_FETCH", "ETH_DOWNLOAD"};
    /** Bytes of each block buffer. */
    public static final int BLOCK_BUFFER_SIZE = 1024;

    /** Buffer variable of each buffered block type seen among the declared datatypes. */
    private final Map<String, VARIABLE> blockBuffers = new LinkedHashMap<>();

    public WpsCompilerVariables_PLC300_420(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, List<FileObject> stFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList) {
        super(resource, ladderFiles, userfbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
    }

    @Override
    protected boolean analiseDeviceDatatype(String datatype) {
        for (String block : BUFFERED_BLOCKS) {
            if (datatype.startsWith(block) && !blockBuffers.containsKey(block)) {
                VARIABLE buffer = new VARIABLE();
                buffer.setTag("$" + block + "_BUFFER");
                buffer.setInitialvalue("0");
                buffer.setAddress("");
                buffer.setBit("0");
                buffer.setSize(String.valueOf(BLOCK_BUFFER_SIZE));
                buffer.setDatatype(CodeStruct.DATATYPE.BYTE.name());
                buffer.setGroup(EnumGroup.GLOBAL.name());
                blockBuffers.put(block, buffer);
            }
        }
        return super.analiseDeviceDatatype(datatype);
    }

    /**
     * Lays out the variables as the base does, then places the block buffers after the last
     * volatile global (without address), each on a 4-byte boundary.
     */
    @Override
    public void buildVar() throws WpsCompilerException {
        super.buildVar();
        long end = 0;
        int volatileBase = CompilerVar.CodeStructVarIBase.GLOBAL_VOLATILE.ordinal();
        for (Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry : globalVarMap.entrySet()) {
            if (entry.getValue().ibase.get() == volatileBase) {
                long bits = entry.getValue().position.get() + (long) bitsAllocation(entry.getKey());
                end = Math.max(end, entry.getValue().offset.get() + (bits + 7) / 8);
            }
        }
        for (VARIABLE buffer : blockBuffers.values()) {
            end += (4 - end % 4) % 4;
            CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
            codevar.offset.set(end);
            codevar.position.set((short) 0);
            codevar.ibase.set((short) volatileBase);
            codevar.type.set((short) CompilerVar.toCodeVarType(buffer).ordinal());
            codevar.len.set(toCodeVarLength(buffer));
            globalVarMap.put(buffer, codevar);
            end += BLOCK_BUFFER_SIZE;
        }
    }

    /**
     * The buffer variable of a buffered block type (ETH_WEB_SERVICE, ETH_FETCH, ETH_DOWNLOAD), or
     * null when no variable of that type was declared.
     */
    public VARIABLE getBlockBuffer(String blockName) {
        return blockBuffers.get(blockName);
    }
}
