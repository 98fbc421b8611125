/*
 * Variables of a PLC300 resource for firmware 2.30 and 4.10: the 2.10 layout, with its VX globals
 * on the TASK base. The 2.30 and 4.10 compilers and the 4.10 code compiler take this type.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.List;

import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;

import org.openide.filesystems.FileObject;

public class WpsCompilerVariables_PLC300_230 extends WpsCompilerVariables_PLC300_210 {

    public WpsCompilerVariables_PLC300_230(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, List<FileObject> stFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList) {
        super(resource, ladderFiles, userfbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
    }
}
