/*
 * Narrows the base manager to a pou call field of 11 bits of instance index and 5 bits of ibase.
 * addFile accepts instance indexes up to 0x7FF instead of 0xFF and reports larger ones with the
 * same W0020 warning, and getPouCallIndex packs to the new layout. Mapping of globals, locals and
 * user FB members is inherited unchanged, and because addLocal and addUserFb call getPouCallIndex,
 * their records use this packing.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300_420;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;

public class CommunicationVarMapManager_PLC300_420 extends CommunicationVarMapManager_PLC300 {

    /**
     * Takes the 420 variant of compiler variables, which the base class uses only for the bit
     * sizes of data types.
     */
    public CommunicationVarMapManager_PLC300_420(final Resource resource, final WpsCompilerVariables_PLC300_420 compilerVaribles, final CompilationAnaliser analiser) {
        super(resource, compilerVaribles, analiser);
    }

    /**
     * Same walk as the base addFile; only the index limit and the limit text shown in the warning
     * differ.
     */
    @Override
    public void addFile(Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localVarMap, List<PouInstance> called) {		//Generate Variable Maps for local variables

        for (PouInstance pouInstance : called) {
            final FileObject ladderFile = pouInstance.getLadderSource();
            final Map<VARIABLE, CodeStruct.CODEVAR> map = localVarMap.get(ladderFile);
            if (map == null) {
                continue;
            }

            final int pouCallIndex = pouInstance.getInstanceIndex();
            // Example: index 2047 (0x7FF) is mapped, while 2048 is reported instead.
            if (pouCallIndex <= 0x7FF) {
                if (pouInstance.isUserFbInstance()) {
                    addUserFb(pouInstance, map);
                } else {
                    addLocal(pouInstance, map);
                }
            } else {
                String relativePath, filename, extension;
                PouInstance pouInstanceBase = getPouInstanceParent(pouInstance);
                if (pouInstance.isUserFbInstance()) {
                    if(".xdd".substring(1).equals(pouInstanceBase.getLadderSource().getExt())){		//XDD
                        relativePath = pouInstanceBase.getLadderSource().getParent().getName();		//Relative Path on Varmap
                        filename = pouInstanceBase.getLadderSource().getName();		//Filename on Varmap
                        extension = pouInstanceBase.getLadderSource().getExt();
                    }else{		//XTG
                        relativePath = resource.getResourcePropertiesFolder().getName();
                        final String nameAndExt = "Global Variables.xtg";
                        final int index = nameAndExt.indexOf('.');
                        filename = nameAndExt.substring(0, index);
                        extension = nameAndExt.substring(index + 1);
                    }
                } else {		//Ladder File
                    final String resourcePath = resource.getResourceFolder().getPath();
                    relativePath = pouInstance.getLadderSource().getParent().getPath().substring(resourcePath.length() + 1);
                    filename = pouInstance.getLadderSource().getName();
                    extension = pouInstance.getLadderSource().getExt();
                }
                List<String> tags = getTags(pouInstance);
                //Instance index exceeds the maximum pou call index
                analiser.add(CompilationAnaliser.Code.W0020, new String[]{"0x" + Integer.toHexString(pouCallIndex).toUpperCase(), "0x7FF", tags.toString(), relativePath, filename, extension});
            }
        }
    }


    /**
     * Example: index 31 and ibase 17 give 31 shifted left by 5, which is 992, plus 17, which is
     * 1009 (0x3F1). Index bits above eleven and ibase bits above five are dropped by the masks.
     */
    @Override
    protected short getPouCallIndex(final short index, final byte ibase) {
        /* 11 bits of index followed by 5 bits of ibase */
        return (short) ((0x7FF & index) << 5 | (0x1F & ibase));
    }

}
