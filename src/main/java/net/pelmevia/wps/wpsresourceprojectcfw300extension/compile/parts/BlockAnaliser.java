/*
 * Analyses one ladder block for the drives built on the CFW300 compiler: the shared block
 * analysis, with the code-variable arguments resolved to the drive's 4-byte CODEVARV3 records.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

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

public class BlockAnaliser extends AbstractBlockAnaliser {

    public BlockAnaliser(OutputLinkProvider link, LadderItemData block, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, CmpInfo cmpInfo) {
        super(variablesCompiler, ladderFile, block, cmpInfo, link);
    }

    /**
     * The record of a code-variable argument (type 86) of this block's file: E0017 for another
     * argument type, E0068 when no variable has its tag.
     */
    @Override
    protected <T> T getCodeVar(int arg) throws WpsCompilerException {
        if (argumentType.get(arg) != 86) {
            throw new WpsCompilerException(link, CompilationAnaliser.Code.E0017, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
        }
        CodeStruct.CODEVARV3 codevar = (CodeStruct.CODEVARV3) variablesCompiler.codeVarOf(ICode.getTag(argumentData.get(arg)), ladderFile);
        if (codevar == null) {
            throw new WpsCompilerException(link, CompilationAnaliser.Code.E0068,
                    new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), argumentName.get(arg), argumentData.get(arg)});
        }
        return (T) codevar;
    }

    /**
     * Bits of the record's datatype, read from its type code.
     */
    @Override
    protected <T> int codevarLen(T codevar) {
        return CodeStruct.CODEVARV3.bitSize(((CodeStruct.CODEVARV3) codevar).type.get());
    }
}
