/*
 * Adds PLC300 block-parameter setup on top of the inherited fillCodeStruct. After the parent has
 * filled a CodeStruct, the block's name prefix selects one extra step. For the three ETH blocks,
 * the BlockBuffer field is bound to a global buffer variable supplied by
 * WpsCompilerVariables_PLC300_420. For the MQTT blocks, byte-length limits are computed from the
 * declared type and array size of chosen block parameters. The variablesCompiler passed to the
 * constructor must therefore be a WpsCompilerVariables_PLC300_420, because every ETH branch casts
 * it to that type.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.CODEVAR;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class WpsCompilerCode_PLC300_420 extends WpsCompilerCode_PLC300_410 {

    public WpsCompilerCode_PLC300_420(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, WpsCompilerVariables_PLC300_420 variablesCompiler, WpsCompilerRecipe recipeCompiler, Collection<? extends AbstractLogEventController> logEvents, LadderItemListProvider globalLadderItemListProvider, FileObject workDir, PouInstanceList pouInstanceList, FirmwareRestrictions fwRestrictions) {
        super(resource, ladderFiles, userfbFiles, equipment, icodeCompiler, variablesCompiler, recipeCompiler, logEvents, globalLadderItemListProvider, workDir, pouInstanceList, fwRestrictions);
    }

    /**
     * Runs the parent fill first, so the extra fields are written after the inherited ones.
     * Prefixes are tested in order and only the first match runs. A name matching none of them
     * keeps only what the parent filled.
     */
    @Override
    protected void fillCodeStruct(CodeStruct code, BlockAnaliser blockAnaliser, Map<VARIABLE, Entry<String, FileObject>> remainingVars) {
        super.fillCodeStruct(code, blockAnaliser, remainingVars);
        
        if (code.getName().startsWith("ETH_WEB_SERVICE")) {
            
            // The block's BlockBuffer field takes the contents of the global variable mapped to
            // the ETH_WEB_SERVICE buffer, so all blocks with this prefix share one buffer.
            CODEVAR blockBufferCodeVar = (CODEVAR) code.getObject("BlockBuffer");
            VARIABLE blockBufferVar = ((WpsCompilerVariables_PLC300_420)variablesCompiler).getBlockBuffer("ETH_WEB_SERVICE");
            blockBufferCodeVar.fill(variablesCompiler.getGlobalVarMap().get(blockBufferVar));
            // Taking the buffer out of remainingVars means later handling of that map no longer
            // sees it as pending.
            remainingVars.remove(blockBufferVar);

        } else if (code.getName().startsWith("ETH_FETCH")) {
            
            CODEVAR blockBufferCodeVar = (CODEVAR) code.getObject("BlockBuffer");
            VARIABLE blockBufferVar = ((WpsCompilerVariables_PLC300_420)variablesCompiler).getBlockBuffer("ETH_FETCH");
            blockBufferCodeVar.fill(variablesCompiler.getGlobalVarMap().get(blockBufferVar));
            remainingVars.remove(blockBufferVar);

        } else if (code.getName().startsWith("ETH_DOWNLOAD")) {
            
            CODEVAR blockBufferCodeVar = (CODEVAR) code.getObject("BlockBuffer");
            VARIABLE blockBufferVar = ((WpsCompilerVariables_PLC300_420)variablesCompiler).getBlockBuffer("ETH_DOWNLOAD");
            blockBufferCodeVar.fill(variablesCompiler.getGlobalVarMap().get(blockBufferVar));
            remainingVars.remove(blockBufferVar);
            
        } else if (code.getName().startsWith("MQTT_Receive")) {
            try {
                
                // Parameters are read by position: position 4 is taken as the topic and position 5
                // as the payload. If reading the topic fails, the payload limit is skipped too,
                // because both sit in one try block.
                VARIABLE topicVar = blockAnaliser.getVariable(4);
                int topicVarSize  = Integer.valueOf(topicVar.getSize());
                // The length is the type's byte width times the element count, where a size of 0
                // or less counts as one element. For example, an 8-bit type with size "32" gives 1
                // × 32 = 32, and a 16-bit type with size "0" gives 2 × 1 = 2.
                int maxTopicOutLen = (variablesCompiler.getBitsOfDataType(topicVar) / 8) * (topicVarSize > 0 ? topicVarSize : 1);
                CodeStruct.WORD maxTopicOutLenWord = (CodeStruct.WORD) code.getObject("MaxTopicOutLen");
                maxTopicOutLenWord.set(maxTopicOutLen);
                
                VARIABLE payloadVar = blockAnaliser.getVariable(5);
                int payloadVarSize  = Integer.valueOf(payloadVar.getSize());
                int payloadLen      = (variablesCompiler.getBitsOfDataType(payloadVar) / 8) * (payloadVarSize > 0 ? payloadVarSize : 1);
                
                CodeStruct.WORD maxPayloadLenWord = (CodeStruct.WORD) code.getObject("MaxPayloadLen");
                maxPayloadLenWord.set(payloadLen);
                
            } catch (WpsCompilerException | NumberFormatException ex) {
                // A compiler error or a non-numeric size string is only printed, not rethrown, so
                // compilation goes on without this branch's remaining assignments.
                Exceptions.printStackTrace(ex);
            }
        } else if (code.getName().startsWith("MQTT_Connect")) {
            try {
                
                // Only the parameter at position 10 is sized here, and it is stored as
                // MaxWillMessageLen using the same bytes-times-elements rule.
                VARIABLE willMessageVar = blockAnaliser.getVariable(10);
                int willMessageVarSize  = Integer.valueOf(willMessageVar.getSize());
                int willMessageLen      = (variablesCompiler.getBitsOfDataType(willMessageVar) / 8) * (willMessageVarSize > 0 ? willMessageVarSize : 1);
                
                CodeStruct.WORD maxWillMessageLenWord = (CodeStruct.WORD) code.getObject("MaxWillMessageLen");
                maxWillMessageLenWord.set(willMessageLen);
                
            } catch (WpsCompilerException | NumberFormatException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else if (code.getName().startsWith("MQTT_Publish")) {
            try {
                
                // For MQTT_Publish the payload is at position 3, whereas MQTT_Receive reads it
                // from position 5.
                VARIABLE payloadVar = blockAnaliser.getVariable(3);
                int payloadVarSize  = Integer.valueOf(payloadVar.getSize());
                int payloadLen      = (variablesCompiler.getBitsOfDataType(payloadVar) / 8) * (payloadVarSize > 0 ? payloadVarSize : 1);
                
                CodeStruct.WORD maxPayloadLenWord = (CodeStruct.WORD) code.getObject("MaxPayloadLen");
                maxPayloadLenWord.set(payloadLen);
                
            } catch (WpsCompilerException | NumberFormatException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

    }

}
