/*
 * PLC200 variant of the PLC300_410 code compiler. fillCodeStruct replaces the parent's behaviour
 * with a single step: it fills the SIZE_SRC and SIZE_DST words of array-copy blocks, with the
 * destination size measured in source elements. translateStringArgument resolves a quoted
 * pouCallIndex argument to a POU instance index. It builds that POU on demand and rejects one that
 * is still in the compiling list. Other quoted arguments go to the parent with their quotes
 * removed. String arguments that reach the end on ReadLog or CALL blocks are always rejected.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractBlockAnaliser;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerVariables;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.parts.WpsCompilerCode_PLC300_410;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class WpsCompilerCode_PLC200 extends WpsCompilerCode_PLC300_410
{
    public WpsCompilerCode_PLC200(ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, WpsCompilerVariables_PLC200 variablesCompiler, WpsCompilerRecipe_PLC200 recipeCompiler, LadderItemListProvider globalLadderItemListProvider, FileObject workDir, PouInstanceList pouInstanceList)
    {
        // Passes null to the parent in the slot after the recipe compiler.
        super(equipment, icodeCompiler, variablesCompiler, recipeCompiler, null, globalLadderItemListProvider, workDir, pouInstanceList);
    }

    /**
     * Does not call super; blocks other than array copies get nothing filled here.
     */
    @Override
    protected void fillCodeStruct(CodeStruct code, AbstractBlockAnaliser blockAnaliser, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars)
    {
        //Tratamento especial para blocos de cópia de array. São inseridos os tamanhos de origem e destino
        if(code.getName().startsWith("ST_ARRAYCOPY") || code.getName().startsWith("ARRAYCOPY"))
        {
            try
            {
                // Argument 0 is the copy source and argument 4 the destination.
                VARIABLE varSrc = blockAnaliser.getVariable(0);

                CodeStruct.WORD sizeSrcCodeVar = (CodeStruct.WORD)code.getObject("SIZE_SRC");
                int srcVarDatatypeBitLenght;
                if(varSrc.isVarInstance())
                {
                    // An instance tag is split on dots and its second part names the member; a tag
                    // without a dot would throw an index exception that is not caught below.
                    String[] splittedTag = ((String)blockAnaliser.argumentData.get(0)).split("\\.");
                    sizeSrcCodeVar.set(icodeCompiler.getInstanceIecStruct(varSrc.getDatatype()).getArgumentSize(splittedTag[1]));
                    srcVarDatatypeBitLenght = icodeCompiler.getInstanceIecStruct(varSrc.getDatatype()).getMemberBitLength(splittedTag[1]);
                }
                else
                {
                    // getSize is parsed as an integer; a non-numeric size raises
                    // NumberFormatException, which is caught below and leaves the remaining size
                    // words unset.
                    sizeSrcCodeVar.set(Integer.valueOf(varSrc.getSize()));
                    srcVarDatatypeBitLenght = Iec61131Constants.DATATYPES.valueOf(varSrc.getDatatype()).getBitsize();
                }
                
                //Tamanho de destino expresso em elementos do datatype de origem
                VARIABLE varDst = blockAnaliser.getVariable(4);
                CodeStruct.WORD sizeDstCodeVar = (CodeStruct.WORD)code.getObject("SIZE_DST");
                int dstVarDatatypeBitLenght;
                if(varDst.isVarInstance())
                {
                    String[] splittedTag = ((String)blockAnaliser.argumentData.get(4)).split("\\.");
                    int varDstSize = icodeCompiler.getInstanceIecStruct(varDst.getDatatype()).getArgumentSize(splittedTag[1]);
                    dstVarDatatypeBitLenght = icodeCompiler.getInstanceIecStruct(varDst.getDatatype()).getMemberBitLength(splittedTag[1]);
                    // Total destination bits are converted to source elements: 10 DWORD members (32 bits)
                    // copied from an INT source (16 bits) give 10 * 32 / 16 = 20, and a
                    // destination narrower than the source gives the whole source elements that fit.
                    sizeDstCodeVar.set(varDstSize * dstVarDatatypeBitLenght / srcVarDatatypeBitLenght);
                }
                else
                {
                    dstVarDatatypeBitLenght = Iec61131Constants.DATATYPES.valueOf(varDst.getDatatype()).getBitsize();
                    sizeDstCodeVar.set(Integer.valueOf(varDst.getSize()) * dstVarDatatypeBitLenght / srcVarDatatypeBitLenght);
                }
            }
            catch (WpsCompilerException|NumberFormatException ex)
            {
                // Failures are only printed, so compilation continues with whatever sizes were set
                // before the error.
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    @Override
    protected void translateStringArgument(Map<FileObject,List<ByteArrayOutputStream>> sourceObjCodeMap, WpsCompilerIntermediateCode icodeCompiler, AbstractCompilerVariables variablesCompiler, PouInstanceList pouInstanceList, OutputLinkProvider link, FileObject ladderOwner, String fbArgName, String argname, CodeStruct code, CmpInfo cmpInfo, List<FileObject> compilingList, Map<VARIABLE,Map.Entry<String, FileObject>> remainingVars, CompilationAnaliser analiser, AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException
    {
        // Only arguments longer than two characters, such as a quoted name like 'P', are
        // translated; shorter ones go straight to the ReadLog and CALL checks.
        if(argname.length() > 2)
        {
            // Strips every single quote, so 'MyPou' becomes MyPou.
            String filename = argname.replace("\'", "");

            if(fbArgName.equals("pouCallIndex"))
            {
                // The first matching instance wins, and the method returns right after writing its
                // index; with no match, control falls through to the block checks below.
                for (PouInstance pouInstance : pouInstanceList)
                {
                    if(variablesCompiler.callArgumentMatch(pouInstance.getSourceFile(), filename))
                    {
                        FileObject pouFileObject = pouInstance.getSourceFile();

                        if(!pouInstance.isBuilt())
                        {
                            // An unbuilt POU is compiled now, and its index is written once the
                            // build returns.
                            buildObjFile(sourceObjCodeMap, icodeCompiler, variablesCompiler, pouFileObject, remainingVars, pouInstanceList, analiser, compilingList, firmwareRestrictions);
                        }
                        else
                        if(compilingList.contains(pouInstance.getSourceFile()))
                        {
                            try
                            {
                                // E0016 is reported against the called POU's own output link when
                                // its node provides one; otherwise the caller's link is used.
                                DataObject dataobject = DataObject.find(pouFileObject);
                                OutputLinkProvider pouLink = (OutputLinkProvider) dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                                if(pouLink != null)
                                {
                                    link = pouLink;
                                }
                            }
                            catch (DataObjectNotFoundException ex)
                            {
                                Exceptions.printStackTrace(ex);
                            }

                            analiser.add(link, CompilationAnaliser.Code.E0016,new String[]{pouFileObject.getNameExt()});
                            throw new WpsCompilerException(analiser);
                        }

                        ((CodeStruct.DWORD)code.getObject(fbArgName)).set(pouInstance.getInstanceIndex());
                        return;
                    }
                }            
            }
            else
            {
                // The parent receives the name without quotes in place of the raw argument.
                super.translateStringArgument(sourceObjCodeMap, icodeCompiler, variablesCompiler, pouInstanceList, link, ladderOwner, fbArgName, filename, code, cmpInfo, compilingList, remainingVars, analiser, firmwareRestrictions);
            }
        }

        // Reached after the parent returns, for short arguments, and for unmatched pouCallIndex
        // names, so any such string argument on a ReadLog block ends in E0111.
        if(code.getName().equals("ReadLog"))
        {
            analiser.add(link, CompilationAnaliser.Code.E0111,new String[]{argname, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName});
            throw new WpsCompilerException(analiser);                
        }

        // A CALL block whose pouCallIndex name matched no instance ends up here and is rejected
        // with E0121.
        if(code.getName().equals("CALL"))
        {
            analiser.add(link, CompilationAnaliser.Code.E0121,new String[]{argname, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName});
            throw new WpsCompilerException(analiser);
        }
    }
}
