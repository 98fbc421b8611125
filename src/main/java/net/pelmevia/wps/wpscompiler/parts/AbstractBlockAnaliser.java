/*
 * Checks the arguments of one block of the intermediate code as the code compiler reads them:
 * their data (the operand texts), the names of the block's fields they go to and their kinds
 * (86 variable, 82 recipe, 83 file name, 69 enumerated value, 76 literal, 0 rejected). The
 * verify methods report a bad argument with the file, rung and block of the message position;
 * verify() then checks the block's declared rules: a restriction "SAMELENGTH arg0 arg1 ..." of its
 * ladder item asks its variable arguments to have one length (a MUL of an INT by a DINT is an
 * error). The device's analiser gives the variable records (getCodeVar, codevarLen).
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;

public abstract class AbstractBlockAnaliser {

    public static final String SAMELENGTH = "SAMELENGTH";
    private static final String LITERAL_PREFIX = "$LITERAL";

    protected final AbstractCompilerVariables variablesCompiler;
    protected final FileObject ladderFile;
    protected final LadderItemData block;
    protected final CmpInfo cmpInfo;
    protected final OutputLinkProvider link;
    public final List<Byte> argumentType = new ArrayList<>();
    public final List<String> argumentName = new ArrayList<>();
    public final List<String> argumentData = new ArrayList<>();
    private final CompilationAnaliser analiser = new CompilationAnaliser();

    public AbstractBlockAnaliser(AbstractCompilerVariables variablesCompiler, FileObject ladderFile, LadderItemData block, CmpInfo cmpInfo, OutputLinkProvider link) {
        this.variablesCompiler = variablesCompiler;
        this.ladderFile = ladderFile;
        this.block = block;
        this.cmpInfo = cmpInfo;
        this.link = link;
    }

    /**
     * The variable record of argument arg; a wrong kind or unknown variable throws with its message.
     */
    protected abstract <T> T getCodeVar(int arg) throws WpsCompilerException;

    protected abstract <T> int codevarLen(T codevar);

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    public void addArgumentData(String data) {
        argumentData.add(data);
    }

    public void addArgumentName(String name) {
        argumentName.add(name);
    }

    public void addArgumentType(byte type) {
        argumentType.add(type);
    }

    private String nameOf(int argnum) {
        return argnum < argumentName.size() ? argumentName.get(argnum) : String.valueOf(argnum);
    }

    /**
     * Whether data names a variable in the scope of the file; E0068 when not.
     */
    public boolean verifyVariable(int argnum, String data) {
        if (data != null && variablesCompiler.variableOf(data, ladderFile) != null) {
            return true;
        }
        analiser.add(link, CompilationAnaliser.Code.E0068, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(argnum), data);
        return false;
    }

    /**
     * Whether the variable data names has the type of the argument it goes to; E0036 when not.
     */
    public boolean verifyLength(int argnum, String data, String type) {
        VARIABLE variable = variablesCompiler.variableOf(data, ladderFile);
        String datatype = variable == null ? null : variable.getDatatype();
        if (ICode.isStruct(data)) {
            IecStruct struct = variablesCompiler.iecStructFrom(data, ladderFile);
            datatype = struct == null ? null : struct.getMemberDataType(ICode.getTag(data, 1));
        }
        if (datatype != null && (type == null || type.equals(datatype))) {
            return true;
        }
        analiser.add(link, CompilationAnaliser.Code.E0036, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(argnum), data);
        return false;
    }

    /**
     * Whether data names a recipe file; E0077 when it is empty.
     */
    public boolean verifyRecipe(int argnum, String data) {
        if (data != null && !data.trim().isEmpty()) {
            return true;
        }
        analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(argnum), data);
        return false;
    }

    /**
     * Whether data is an enumerated value "number=name"; E0077 when its number is not one.
     */
    public boolean verifyEnum(int argnum, String data) {
        int separator = data == null ? -1 : data.indexOf('=');
        if (separator > 0 && data.substring(0, separator).trim().matches("[+-]?[0-9]+(\\.[0-9]*)?")) {
            return true;
        }
        analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(argnum), data);
        return false;
    }

    /**
     * Whether two operands of a restriction are equal: each is an argument ("arg1" is the data of
     * argument 1) or a text of its own.
     */
    protected boolean isEqualData(String first, String second) {
        String a = operand(first);
        return a != null && a.equals(operand(second));
    }

    private String operand(String token) {
        if (token != null && token.matches("arg[0-9]+")) {
            int index = Integer.parseInt(token.substring(3));
            return index < argumentData.size() ? argumentData.get(index) : null;
        }
        return token;
    }

    /**
     * The variable of argument arg, E0068 when there is none.
     */
    public VARIABLE getVariable(int arg) throws WpsCompilerException {
        VARIABLE variable = arg < argumentData.size() ? variablesCompiler.variableOf(argumentData.get(arg), ladderFile) : null;
        if (variable == null) {
            throw new WpsCompilerException(link, CompilationAnaliser.Code.E0068,
                    new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(arg), arg < argumentData.size() ? argumentData.get(arg) : ""});
        }
        return variable;
    }

    /**
     * Checks the block's SAMELENGTH rules on its variable arguments; the first argument's length is
     * the one the others must have. The constants of ST programs ("$LITERAL" globals) take the
     * narrowest type of their value, so they are not held to it.
     */
    public void verify() {
        for (int i = 0; block.getRestriction(i) != null; i++) {
            List<String> restriction = block.getRestriction(i);
            if (!restriction.get(0).equalsIgnoreCase(SAMELENGTH)) {
                continue;
            }
            Integer length = null;
            for (String token : restriction.subList(1, restriction.size())) {
                int arg = Integer.parseInt(token.substring(3));
                // An undeclared variable is already reported by verifyVariable.
                if (arg >= argumentType.size() || argumentType.get(arg) != 86 || variablesCompiler.variableOf(argumentData.get(arg), ladderFile) == null
                        || argumentData.get(arg).startsWith(LITERAL_PREFIX)) {
                    continue;
                }
                try {
                    int argLength = codevarLen(getCodeVar(arg));
                    if (length == null) {
                        length = argLength;
                    } else if (length != argLength) {
                        analiser.add(link, CompilationAnaliser.Code.E0036, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), nameOf(arg), argumentData.get(arg));
                    }
                } catch (WpsCompilerException ex) {
                    analiser.append(ex.analiser);
                }
            }
        }
    }
}
