/*
 * Analyses one ladder block for the PLC300 target, adding two steps to the shared block analysis.
 * markRestrictions reads the restriction entries declared by the block and records matching ones
 * in a FirmwareRestrictions collector, tagged with the ladder file, rung and block for later error
 * reports. getCodeVar resolves a code-variable argument through the variables compiler and rejects
 * arguments of the wrong type or with no matching variable. codevarLen reads the length back from
 * the CODEVAR found by getCodeVar.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.AbstractBlockAnaliser;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerVariables;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.ICode;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;

import org.openide.filesystems.FileObject;

/**
 * Block analiser that also marks the firmware restrictions declared by a block
 * (like "Direct Pulse Counting" etc...).
 */
public class BlockAnaliser extends AbstractBlockAnaliser {

    public BlockAnaliser(
        OutputLinkProvider link, 
        LadderItemData block, 
        AbstractCompilerVariables variablesCompiler, 
        FileObject ladderFile,
        CmpInfo cmpInfo
    ) {
        super(variablesCompiler, ladderFile, block, cmpInfo, link);
    }

    /**
     * Walks restriction indexes 0, 1, 2 and so on until getRestriction returns null. Only ISEQUAL
     * entries whose two arguments match add a record, and entries of other kinds or with unknown
     * constraints are skipped silently.
     */
    public void markRestrictions(FirmwareRestrictions fwRestrictions, FileObject ladder) {
        for (int i = 0; true; ++i) {
            List<String> restrictions = block.getRestriction(i);
            if (restrictions == null) {
                break;
            }
            if (restrictions.get(0).equalsIgnoreCase("ISEQUAL")) {
                // restriction parameters: "ISEQUAL", argument_1, argument_2, restriction_constraint
                if (isEqualData(restrictions.get(1), restrictions.get(2))) {
                    // Constraint names are compared ignoring case; each one routes to its own list
                    // in the collector.
                    if (restrictions.get(3).equalsIgnoreCase("QUADRATURE_DI9_DI10")) {
                        fwRestrictions.add_FB_READENC_QUADRATURE_DI9_DI10(
                            new FirmwareRestrictions.BlockRestriction(
                                link, ladder, cmpInfo.rung(), cmpInfo.block()
                            )
                        );
                    } else if (restrictions.get(3).equalsIgnoreCase("DIRPULSE_DI9_DI10")) {
                        fwRestrictions.add_FB_READENC_DIRPULSE_DI9_DI10(
                            new FirmwareRestrictions.BlockRestriction(
                                link, ladder, cmpInfo.rung(), cmpInfo.block()
                            )
                        );
                    }
                }
            }
        }
    }
    /**
     * Returns the CODEVAR bound to argument arg; the unchecked cast to T means callers get
     * whatever type they assign it to.
     */
    @Override
    protected <T> T getCodeVar(int arg) throws WpsCompilerException, NumberFormatException {
        // 86 is the argument type of a code variable
        if (argumentType.get(arg) != 86) {
            // Error E0017 is raised for a wrong argument type and reports the file, rung and
            // block.
            throw new WpsCompilerException(
                link, CompilationAnaliser.Code.E0017, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()}
            );
        }
        // Only the tag part of the argument data is used as the lookup key, and the lookup is
        // scoped to this block's ladder file.
        String cvId = ICode.getTag(argumentData.get(arg));
        CodeStruct.CODEVAR codevar = (CodeStruct.CODEVAR) variablesCompiler.codeVarOf(cvId, ladderFile);
        if (codevar == null) {
            // Error E0068 is raised when no variable matches; besides the location it reports the
            // argument name and its raw data.
            throw new WpsCompilerException(link, CompilationAnaliser.Code.E0068, 
                new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), argumentName.get(arg), argumentData.get(arg)}
            );
        }
        return (T) codevar;
    }
    /**
     * Expects the object returned by getCodeVar; any other type fails the cast.
     */
    @Override
    protected <T> int codevarLen(T codevar) {
        return ((CodeStruct.CODEVAR) codevar).len.get();
    }
}
