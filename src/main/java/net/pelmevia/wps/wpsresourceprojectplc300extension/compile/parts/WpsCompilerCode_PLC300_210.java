/*
 * Specializes the PLC300 code compiler so every POU code struct is a PouStructR2 carrying the Vx
 * size that pouInstanceList reports for its ladder file. The constructor only forwards its
 * arguments. The two overrides work as a pair: makePouCodeStruct supplies the struct kind, and
 * setPouStructVx fills its extra field.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouStructR2;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;

import org.openide.filesystems.FileObject;

public class WpsCompilerCode_PLC300_210 extends WpsCompilerCode_PLC300 {

	public WpsCompilerCode_PLC300_210(Resource resource,
			List<FileObject> ladderFiles,
			List<FileObject> userfbFiles,
			ResourceDevice equipment,
			WpsCompilerIntermediateCode icodeCompiler,
			WpsCompilerVariables_PLC300_210 variablesCompiler,
			WpsCompilerRecipe recipeCompiler,
			Collection<? extends AbstractLogEventController> logEvents,
			LadderItemListProvider globalLadderItemListProvider,
			FileObject workDir,
			PouInstanceList pouInstanceList,
			FirmwareRestrictions fwRestrictions) {
		super(resource, 
				ladderFiles, 
				userfbFiles, 
				equipment, 
				icodeCompiler, 
				variablesCompiler, 
				recipeCompiler, 
				logEvents, 
				globalLadderItemListProvider, 
				workDir, 
				pouInstanceList, 
				fwRestrictions);	
	}


	@Override
	protected ByteArrayOutputStream makePouCodeStruct(	ByteArrayOutputStream pouCodeFile, 
														FileObject ladderFile,
														Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar,
														Map<FileObject, IecStruct> userFbIecStructMap
	) {		
		// Each POU starts from a fresh PouStructR2, which the cast in setPouStructVx relies on.
		return 	makePouCodeStruct(new PouStructR2(), pouCodeFile, ladderFile, mapCodeVar, userFbIecStructMap);
	}	
	

	@Override
	protected void setPouStructVx(PouStruct pouStruct, FileObject ladderFile, Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar){
		// Any other PouStruct kind throws ClassCastException here. The byte cast keeps only the
		// low 8 bits of vxSize, so 300 is stored as 44.
		PouStructR2 pouStructVx = (PouStructR2)pouStruct;
		long vxSize = pouInstanceList.getVxSizeOf(ladderFile);
		pouStructVx.setVxSize((byte)vxSize);	
	}
}
