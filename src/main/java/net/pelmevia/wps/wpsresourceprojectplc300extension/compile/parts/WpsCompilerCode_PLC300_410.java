/*
 * Extends the 210 code compiler, working with the _230 variables compiler. For ARRAYCOPY blocks it
 * fills in the source and destination sizes. A pouCallIndex string argument is resolved to the
 * instance index of the ladder POU with that name, and that POU is built first if needed. Other
 * string arguments use the inherited handling, and unresolved ones on ReadLog or CALL blocks are
 * reported through analiser.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class WpsCompilerCode_PLC300_410 extends WpsCompilerCode_PLC300_210 {
	
	public WpsCompilerCode_PLC300_410(Resource resource,
			List<FileObject> ladderFiles,
			List<FileObject> userfbFiles,
			ResourceDevice equipment,
			WpsCompilerIntermediateCode icodeCompiler,
			WpsCompilerVariables_PLC300_230 variablesCompiler,
			WpsCompilerRecipe recipeCompiler,
			Collection<? extends AbstractLogEventController> logEvents,
			LadderItemListProvider globalLadderItemListProvider,
			FileObject workDir,
			PouInstanceList pouInstanceList,
			FirmwareRestrictions fwRestrictions) {
		
		super(	resource, 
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


	/**
	 * Does not call the inherited version, so only blocks named ARRAYCOPY... are filled here,
	 * using block arguments 0 and 4 as source and destination. A failure only prints a stack trace
	 * and adds nothing to analiser.
	 */
	@Override
	protected void fillCodeStruct(CodeStruct code, BlockAnaliser blockAnaliser, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {	
		
			if (code.getName().startsWith("ARRAYCOPY")) {
				try {
					
					VARIABLE varSrc = blockAnaliser.getVariable(0);					
					CodeStruct.WORD sizeSrcCodeVar = (CodeStruct.WORD)code.getObject("SIZE_SRC");
					sizeSrcCodeVar.set(Integer.valueOf(varSrc.getSize()));
				
					VARIABLE varDst = blockAnaliser.getVariable(4);	
					CodeStruct.WORD sizeDstCodeVar = (CodeStruct.WORD)code.getObject("SIZE_DST");
					sizeDstCodeVar.set(Integer.valueOf(varDst.getSize()));
					
				} catch (WpsCompilerException | NumberFormatException ex) {
					Exceptions.printStackTrace(ex);
				}
			}
		}
	

	@Override
	protected boolean translateStringArgument(	final OutputLinkProvider link,
												final FileObject ladderOwner,
												final String fbArgName,
												String filename,
												final CodeStruct code,
												final CmpInfo cmpInfo,
												List<FileObject> compilingList,
												Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars
												) {
		
		// An empty filename skips both the inherited handling and the POU search and falls through
		// to the error reporting below.
		if(!filename.isEmpty()) {
			if( filename.matches("\\'.+\\'") ) {
				filename = filename.substring(1, filename.length()-1); //Extrai a string de dentro das aspas simples do parametro do bloco
			}
			if( !fbArgName.equals("pouCallIndex") ) {	
				return super.translateStringArgument(link, ladderOwner, fbArgName, filename, code, cmpInfo, compilingList, remainingVars);
			}
			
			// The first ladder file whose base name equals the argument is the callee.
			for(FileObject ladderFile : ladderFiles) {
				if( ladderFile.getName().equals(filename) ) {
					PouInstance pouInstance = pouInstanceList.getPouInstance(ladderFile);
					// An unbuilt callee is built first with the same compilingList. A built callee
					// still in compilingList gets E0016 against its own link, or the caller's if
					// no DataObject is found.
					if( ! pouInstance.isBuilt() ) {
						buildObjFile(pouInstance.getLadderSource(), compilingList, remainingVars);
					} else {
						if( compilingList.contains( pouInstance.getLadderSource() ) ) {
							OutputLinkProvider ladderItemLink = link;
							try {
								DataObject dataobject = DataObject.find(ladderFile);
								OutputLinkProvider pouLink = dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
								if (pouLink != null) {
									ladderItemLink = pouLink;
								}
							} catch (DataObjectNotFoundException ex) {
								Exceptions.printStackTrace(ex);
							}
							analiser.add(ladderItemLink, CompilationAnaliser.Code.E0016, ladderFile.getNameExt());
							return false;
						}
					}
					
					((CodeStruct.DWORD)code.getObject(fbArgName)).set(pouInstance.getInstanceIndex());
					
					return true;
					
				}
			}
		}
		
		// Reached on an empty name or no matching ladder; only ReadLog and CALL report an error,
		// E0111 or E0121.
		if( code.getName().equals("ReadLog") ) {
			analiser.add(link, CompilationAnaliser.Code.E0111, filename, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName);
		} else if( code.getName().equals("CALL") ) {
			analiser.add(link, CompilationAnaliser.Code.E0121, filename, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName);
		}
		
		return false;
	}
	

	
}
