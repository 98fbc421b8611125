/*
 * Variables of a PLC300 resource for firmware 2.10. The layout is the PLC300 one; from 2.10 on the
 * POU header carries the size of its intermediate BOOL results (VX, PouStructR2), which the
 * firmware keeps in the running task's area, so generateVx adds the $VX_n globals on the TASK base,
 * as many as the largest VX size of the resource's source files.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.List;
import java.util.stream.Stream;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;

public class WpsCompilerVariables_PLC300_210 extends WpsCompilerVariables_PLC300 {

    public WpsCompilerVariables_PLC300_210(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, List<FileObject> stFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList) {
        super(resource, ladderFiles, userfbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
    }

    /**
     * Largest VX size over the ladder, ST and user function block files.
     */
    protected long maxVx() {
        return Stream.of(ladderFiles, stFiles, userfbFiles).flatMap(List::stream)
                .mapToLong(pouInstanceList::getVxSizeOf).max().orElse(0);
    }

    /**
     * Adds the BOOL variables "$VX_0" .. "$VX_(n-1)" to the global map, one byte apart on the TASK
     * base (bit 0), n being maxVx(). Must run after buildVar.
     */
    public void generateVx() {
        long maxVx = maxVx();
        for (int offset = 0; offset < maxVx; offset++) {
            VARIABLE variable = new VARIABLE();
            variable.setTag("$VX_" + offset);
            variable.setInitialvalue("0");
            variable.setAddress(String.valueOf(offset));
            variable.setBit("0");
            variable.setDatatype(CodeStruct.DATATYPE.BOOL.name());
            variable.setGroup(EnumGroup._VX.name());

            CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
            codevar.offset.set(offset);
            codevar.position.set((short) 0);
            codevar.ibase.set((short) CompilerVar.CodeStructVarIBase.TASK.ordinal());
            codevar.type.set((short) CompilerVar.toCodeVarType(variable).ordinal());
            codevar.len.set(toCodeVarLength(variable));
            globalVarMap.put(variable, codevar);
        }
    }
}
